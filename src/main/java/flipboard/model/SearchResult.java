/*
 * Search result entry shown as content drawer item type 7, built from JSON, from a Magazine or
 * from a Section. The transient type field records the kind of result: Undefined by default,
 * Magazine, GeneralSection, or AccountHome for service-owned sections. The id, title, image URL,
 * description, icon and service it fills are not declared here and come from its superclass.
 */
package flipboard.model;

import flipboard.service.FLSearchManager$ResultType;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

public class SearchResult extends ContentDrawerListItemSection {
    public String version;
    public String category;
    public String categoryTitle;
    public String categoryList;
    public float categoryListWeight;
    public String feedType;
    public boolean flipster;
    public long count;
    public boolean sponsored;
    public String moreResult;
    public String userIdentifier;
    public float weight;
    public float categoryWeight;
    public transient FLSearchManager$ResultType type;
    public static final String PROFILE_TYPE = "profile";
    public static final String MAGAZINE_TYPE = "magazine";
    public static final String PROMOTED_TYPE = "promote";
    public static final String TOPIC_TYPE = "topic";
    public static final String SOURCE_TYPE = "source";

    public long time;

    public SearchResult() {
        type = FLSearchManager$ResultType.Undefined;
    }

    /**
     * Builds a Magazine-typed result carrying the magazine's id, title, image URL and description.
     */
    public SearchResult(Magazine magazine) {
        type = FLSearchManager$ResultType.Magazine;
        remoteid = magazine.remoteid;
        title = magazine.title;
        imageURL = magazine.imageURL;
        description = magazine.description;
    }

    /**
     * Starts as GeneralSection with the section's id, display title and image, then takes the
     * description, icon and service from the TOC section.
     */
    public SearchResult(Section section) {
        this.type = FLSearchManager$ResultType.GeneralSection;
        this.remoteid = section.tocSection.remoteid;
        this.title = section.getDisplayTitle();
        this.imageURL = section.tocSection.getImage();
        TocSection tocSection = section.tocSection;
        if (tocSection != null) {
            // Service-owned sections are retyped AccountHome and described by the configured
            // service's name instead of the section's own description.
            if (section.isServiceOwned()) {
                this.description = FlipboardManager.instance.getConfigService(section.tocSection.service).getName();
                type = FLSearchManager$ResultType.AccountHome;
            } else {
                this.description = tocSection.description;
            }
            this.icon = tocSection.icon;
            this.service = tocSection.service;
        }
    }

    @Override
    public int getItemType() {
        return 7;
    }

    public boolean isMediumSearchResult() {
        // category must be non-null; the result is true when it begins with "medium:".
        return category.startsWith("medium:");
    }
}
