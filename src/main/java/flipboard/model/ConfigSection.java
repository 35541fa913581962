package flipboard.model;

import flipboard.service.ContentDrawerHandler;
import flipboard.service.Section;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ConfigSection extends ContentDrawerListItemSection {
    public Author author;
    public ConfigBrick brick;
    public String device;
    public String feedType;
    public boolean imageURLHiddenInList;
    public String keywords;
    public boolean liveTile;
    public String magazineTarget;
    public List<ConfigSection> sections;
    public String socialId;
    public String subhead;
    public String tileBrickImageLargeURL;
    public String tileBrickImageMediumURL;
    public String tileBrickImageSmallURL;

    /**
     * Copies id, title and image from the section's TOC entry; section.tocSection must be
     * non-null.
     */
    public void fillWithSection(Section section) {
        // Log arguments are assembled but never written.
        Log log = ContentDrawerHandler.log;
        Object[] logArgs = new Object[]{section.getDisplayTitle()};
        this.remoteid = section.tocSection.remoteid;
        this.title = section.getDisplayTitle();
        this.imageURL = section.tocSection.getImage();
    }

    public void fillWithMagazine(Magazine magazine) {
        this.remoteid = magazine.remoteid;
        this.title = magazine.title;
        this.imageURL = magazine.imageURL;
        this.description = magazine.description;
        this.magazineTarget = magazine.magazineTarget;
    }

    public void fillWithSectionListItem(SectionListItem item) {
        this.remoteid = item.remoteid;
        this.title = item.title;
        this.imageURL = item.imageURL;
        this.description = item.description;
        this.brick = item.brick;
        this.author = item.author;
    }

    @Override
    public List<ContentDrawerListItem> getChildren() {
        return sections != null ? new ArrayList<ContentDrawerListItem>(sections) : null;
    }

    @Override
    public int getItemType() {
        // Item type 4 identifies config sections among the drawer list items.
        return 4;
    }
}
