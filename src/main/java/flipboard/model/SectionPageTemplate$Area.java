/*
 * Stores an area's geometry and returns it for the page's orientation. Every getter asks
 * swapped(), which is true only for a landscape page and an area not marked landscapeArea; in that
 * case x reads y, width reads height, and the reverse.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

/**
 * One item's place on a template page: x, y, width and height are fractions (0 to 1) of the page.
 * A portrait area used on a landscape page (a template without landscape areas) is turned on its
 * side, so its x and y, and its width and height, swap.
 */
public class SectionPageTemplate$Area extends JsonSerializable {
    public float x;
    public float y;
    public float width;
    public float height;
    public boolean fullBleedPortrait;
    public boolean fullBleedLandscape;
    /**
     * Set when the area comes from a template's landscape areas.
     */
    public transient boolean landscapeArea;

    /**
     * Trace for an area with x 0, y 0.5, width 1, height 0.5 on a landscape page: getX gives 0.5,
     * getY 0, getWidth 0.5 and getHeight 1. Areas taken from a landscape list must have
     * landscapeArea set; it starts false, and they would otherwise be swapped too.
     */
    private boolean swapped(boolean portrait) {
        return !portrait && !landscapeArea;
    }

    public float getX(boolean portrait) {
        return swapped(portrait) ? y : x;
    }

    public float getY(boolean portrait) {
        return swapped(portrait) ? x : y;
    }

    public float getWidth(boolean portrait) {
        return swapped(portrait) ? height : width;
    }

    public float getHeight(boolean portrait) {
        return swapped(portrait) ? width : height;
    }
}
