/*
 * Describes one page layout and picks the area list for the orientation. When no landscape areas
 * are given, getAreas falls back to the portrait areas, which SectionPageTemplate$Area then swaps
 * on a landscape page.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

import java.util.List;

/**
 * A page layout from assets/section_layouts.json: the areas items are placed in (as fractions of
 * the page), the screen sizes (in dp, bounds exclusive) it suits, and how often it may be used.
 */
public class SectionPageTemplate extends JsonSerializable {
    public String name;
    public String description;
    public List<SectionPageTemplate$Area> areas;
    public List<SectionPageTemplate$Area> areasLandscape;
    public List<String> types;
    public int minWidthDp;
    /**
     * The upper bounds start at Integer.MAX_VALUE, so a template that sets no maximum has no upper
     * limit; the minimums start at 0.
     */
    public int maxWidthDp = Integer.MAX_VALUE;
    public int minHeightDp;
    public int maxHeightDp = Integer.MAX_VALUE;
    /**
     * At most one page in 1 / maxFrequency may use this template; 0 means no limit.
     */
    public float maxFrequency;
    public boolean dontUseNormally;
    public boolean dontUseAsFirstPage;
    public boolean dontUseAsFirstPageForNews;

    /**
     * The areas for the orientation. Without landscape areas, the portrait areas serve both.
     */
    public List<SectionPageTemplate$Area> getAreas(boolean portrait) {
        // With a null landscape list, both orientations share areas; the result is null when areas
        // is null too.
        return portrait || areasLandscape == null ? areas : areasLandscape;
    }

    public int getNumberOfItems() {
        // Counts portrait areas only; gives 0 when there are none.
        return areas != null ? areas.size() : 0;
    }

    public boolean isAllowedAsFirstPage(boolean isNewsService) {
        // The news flag matters only for a news service: with dontUseAsFirstPageForNews set, a
        // news section is refused but other sections are allowed.
        return !dontUseAsFirstPage && !(isNewsService && dontUseAsFirstPageForNews);
    }
}
