/*
 * A Group is one page of a section: a page template, the items placed in its areas, and the score
 * of that fit. The main constructor fills the areas one at a time. Each area takes the
 * best-scoring item from a small window at the front of the pool, and the page score is the sum of
 * those item scores. scoreItem and aspectFit hold the scoring rules. A Group can be written to a
 * Parcel and read back. Items that belong to the section travel by id only, and everything else
 * travels as JSON, so the write and read orders must match exactly.
 */
package flipboard.gui.section;

import android.os.Parcel;
import android.os.Parcelable;

import flipboard.app.FlipboardApplication;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.model.SectionPageTemplate;
import flipboard.model.SectionPageTemplate$Area;
import flipboard.model.SidebarGroup;
import flipboard.service.FLAdManager$AdAsset;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

import java.util.ArrayList;
import java.util.List;

/**
 * The items one page template puts on one page of a section, in the order of the template's areas,
 * with the score the fit got.
 */
public class Group implements Parcelable {
    /**
     * How many items past the number of areas are looked at when filling a template, so the feed
     * order is mostly kept.
     */
    static final int LOOKAHEAD = 3;
    /**
     * The score for an item that cannot be shown in an area. Each area that has to be filled with
     * such an item lowers the page score by 1000.
     */
    static final int NO_FIT = -1000;

    public Section section;
    public SectionPageTemplate template;
    public List<FeedItem> items;
    public SidebarGroup sidebarGroup;
    /**
     * Optional franchise data, written to the parcel after a 1 or 0 flag that says whether it is
     * present.
     */
    public GroupFranchiseMeta franchiseMeta;
    public int score;
    public int number;
    public boolean hasSectionHeader;
    public boolean isHomeFeedCover;

    /**
     * A page that holds a single item.
     */
    public Group(Section section, SectionPageTemplate template, FeedItem item, boolean hasSectionHeader) {
        this.section = section;
        this.template = template;
        this.items = new ArrayList<>(1);
        this.items.add(item);
        this.hasSectionHeader = hasSectionHeader;
    }

    /**
     * A page that shows a sidebar group (an education module) on its own.
     */
    public Group(Section section, SidebarGroup sidebarGroup) {
        // The page uses the backup template and a synthetic pagebox item, and has no section
        // header.
        this(section, SectionFragment.getBackupTemplate(), pageboxItem(sidebarGroup), false);
        this.sidebarGroup = sidebarGroup;
    }

    /**
     * Fills the template's areas from the first items of the pool: each area takes the item that
     * fits it best, and the page's score is the sum of the fits. With a sidebar group, its pagebox
     * takes the first area.
     */
    public Group(Section section, SectionPageTemplate template, List<FeedItem> pool, SidebarGroup sidebarGroup,
                 boolean isPortrait, int pageWidth, int pageHeight) {
        this.section = section;
        this.template = template;
        this.sidebarGroup = sidebarGroup;
        List<SectionPageTemplate$Area> areas = template.getAreas(isPortrait);
        // A template without areas for this orientation gives an empty page with score 0.
        int areaCount = areas != null ? areas.size() : 0;
        FeedItem[] chosen = new FeedItem[areaCount];
        int firstArea = 0;
        // The pagebox takes area 0 unscored, so only the remaining areas add to the score.
        if (sidebarGroup != null && areaCount > 0) {
            chosen[0] = pageboxItem(sidebarGroup);
            firstArea = 1;
        }
        List<FeedItem> candidates = new ArrayList<>();
        for (FeedItem item : pool) {
            // At most the area count plus LOOKAHEAD non-null items are considered. For example,
            // with 3 areas and a pool of 10, only the first 6 non-null items compete. The window
            // is not reduced when the pagebox takes an area.
            if (candidates.size() >= areaCount + LOOKAHEAD) {
                break;
            }
            if (item != null) {
                candidates.add(item);
            }
        }
        for (int i = firstArea; i < areaCount; i++) {
            FeedItem best = null;
            int bestScore = NO_FIT;
            for (FeedItem candidate : candidates) {
                int itemScore = scoreItem(pageWidth, pageHeight, areas.get(i), section, candidate, isPortrait, null);
                // The comparison is strict, so an item scoring exactly NO_FIT never wins here. On
                // ties, the earlier item in feed order wins.
                if (itemScore > bestScore) {
                    best = candidate;
                    bestScore = itemScore;
                }
            }
            if (best == null && !candidates.isEmpty()) {
                // nothing fits: the next item in feed order fills the area at a penalty
                best = candidates.get(0);
                bestScore = NO_FIT;
            }
            if (best != null) {
                // A chosen item leaves the window, so no item fills two areas.
                candidates.remove(best);
                chosen[i] = best;
                score += bestScore;
            }
        }
        items = new ArrayList<>(areaCount);
        // Empty slots are dropped, so a short pool gives fewer items than areas. Later items then
        // sit at lower indexes than their areas.
        for (FeedItem item : chosen) {
            if (item != null) {
                items.add(item);
            }
        }
    }

    private static FeedItem pageboxItem(SidebarGroup sidebarGroup) {
        FeedItem item = new FeedItem();
        item.type = "pagebox";
        // The id joins "pagebox_" and the group id, so each group gets its own item id.
        item.id = "pagebox_" + sidebarGroup.groupId;
        item.groupId = sidebarGroup.groupId;
        item.title = sidebarGroup.title;
        if (sidebarGroup.getPageboxHints() != null) {
            item.sidebarType = sidebarGroup.getPageboxHints().type;
        }
        return item;
    }

    /**
     * How well the item fits the area on a page of the given size: pictures want large areas,
     * text wants small ones, and an item that cannot be shown there gets NO_FIT.
     */
    public static int scoreItem(int pageWidth, int pageHeight, SectionPageTemplate$Area area, Section section,
                                FeedItem item, boolean isPortrait, StringBuilder logs) {
        float areaWidth = area.getWidth(isPortrait);
        float areaHeight = area.getHeight(isPortrait);
        // The area's size as fractions of the page, so fraction is its share of the page. For
        // example, half the width at full height gives 0.5.
        float fraction = areaWidth * areaHeight;
        int areaPixelsWide = (int) (areaWidth * pageWidth);
        int areaPixelsHigh = (int) (areaHeight * pageHeight);
        String type = item.type == null ? "" : item.type;
        Image image = item.getImage();
        // Only an image with known positive dimensions counts. Without one, image and video items
        // are unfit.
        boolean hasImage = image != null && image.original_width > 0 && image.original_height > 0;
        int score;
        if (type.equals("image") || type.equals("video")) {
            if (!hasImage) {
                score = NO_FIT;
            } else {
                // Worked example: area 0.5 x 1.0 on a 1000 x 1600 page, image 1000 x 2000. The
                // fraction is 0.5, the area is 500 x 1600 px, and the aspect fit is 25, so the
                // score is 60 + 50 + 25 = 135.
                score = 60 + (int) (100 * fraction) + aspectFit(image, areaPixelsWide, areaPixelsHigh);
                // An image under a third of the area's pixel size in both directions loses 50. In
                // the example above the limits are 166 and 533, so no penalty applies.
                if (image.original_width < areaPixelsWide / 3 && image.original_height < areaPixelsHigh / 3) {
                    score -= 50;
                }
            }
        } else if (type.equals("post") || type.equals("promotedAction")) {
            if (hasImage) {
                score = 50 + (int) (80 * fraction) + aspectFit(image, areaPixelsWide, areaPixelsHigh) / 2;
            } else {
                // Text-only posts gain as areas shrink. For example, a fraction of 0.25 gives 60 −
                // 10 = 50.
                score = 60 - (int) (40 * fraction);
            }
            // A post with no title, no excerpt and no image has nothing to show.
            if (item.getTitle() == null && item.getStrippedExcerptText() == null && !hasImage) {
                score = NO_FIT;
            }
        } else if (type.equals("status")) {
            score = 45 - (int) (25 * fraction);
            if (hasImage) {
                score += (int) (30 * fraction);
            }
        } else if (type.equals("album")) {
            score = item.items != null && !item.items.isEmpty() ? 40 + (int) (100 * fraction) : NO_FIT;
        } else if (type.equals("audio") || type.equals("section") || type.equals("list")) {
            score = 40 + (int) (20 * fraction);
        } else if (type.equals("web") || type.equals("sectionCover") || type.startsWith("synthetic")
                || type.equals("pagebox") || type.equals("group")) {
            // these want a page of their own
            score = fraction >= 0.99f ? 80 : NO_FIT;
        } else {
            score = 30;
        }
        if (score > NO_FIT && item.topStory) {
            // Top stories gain extra in large areas. In the worked example, 40 × 0.5 adds 20,
            // giving 155.
            score += (int) (40 * fraction);
        }
        if (logs != null) {
            // One entry is appended per call without a line break, so callers must separate the
            // entries.
            logs.append("type=").append(type).append(" area=").append(areaPixelsWide).append('x')
                    .append(areaPixelsHigh).append(" image=").append(hasImage).append(" score=").append(score);
        }
        return score;
    }

    /**
     * Up to 40 points for an image whose shape is close to the shape of the area.
     */
    private static int aspectFit(Image image, int areaWidth, int areaHeight) {
        // An area of zero size gets no shape bonus, which also avoids dividing by zero.
        if (areaWidth <= 0 || areaHeight <= 0) {
            return 0;
        }
        float imageAspect = image.original_width / (float) image.original_height;
        float areaAspect = areaWidth / (float) areaHeight;
        // The smaller aspect is divided by the larger, so the ratio is at most 1. A 1600 x 900
        // image in an 800 x 800 area gives 1 / 1.78 ≈ 0.56, which scores 22.
        float ratio = imageAspect > areaAspect ? areaAspect / imageAspect : imageAspect / areaAspect;
        return (int) (40 * ratio);
    }

    public boolean isValid() {
        // A page is valid only with a template and at least one item, where every item is non-null
        // and has a type.
        if (template == null || items == null || items.isEmpty()) {
            return false;
        }
        for (FeedItem item : items) {
            if (item == null || item.type == null) {
                return false;
            }
        }
        return true;
    }

    public boolean hasItemOfType(String type) {
        for (FeedItem item : items) {
            if (type.equals(item.type)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("Group[");
        builder.append(template != null ? template.name : null).append(", score ").append(score).append(":");
        for (FeedItem item : items) {
            builder.append(' ').append(item.type).append('/').append(item.id);
        }
        return builder.append(']').toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(section != null ? section.tocSection.remoteid : null);
        dest.writeString(template != null ? template.name : null);
        dest.writeInt(items.size());
        for (FeedItem item : items) {
            // items of the section are found again by id; others travel as JSON
            boolean inSection = section != null && item.id != null && section.findItemById(item.id) == item;
            dest.writeString(item.id);
            // A null JSON string tells the reader to look the item up by id.
            dest.writeString(inSection ? null : JsonSerializationWrapper.toJsonString(item));
        }
        dest.writeString(sidebarGroup != null ? JsonSerializationWrapper.toJsonString(sidebarGroup) : null);
        dest.writeInt(score);
        dest.writeInt(number);
        dest.writeInt(hasSectionHeader ? 1 : 0);
        dest.writeInt(isHomeFeedCover ? 1 : 0);
        if (franchiseMeta != null) {
            dest.writeInt(1);
            dest.writeString(franchiseMeta.item != null ? JsonSerializationWrapper.toJsonString(franchiseMeta.item) : null);
            dest.writeString(franchiseMeta.title);
            dest.writeString(franchiseMeta.franchiseId);
            dest.writeString(franchiseMeta.sectionRemoteId);
            dest.writeString(franchiseMeta.sectionTitle);
            dest.writeInt(franchiseMeta.index);
            dest.writeInt(franchiseMeta.count);
        } else {
            dest.writeInt(0);
        }
    }

    Group(Parcel in) {
        String sectionId = in.readString();
        // The section is found again through the current user. Without a user, the section is null
        // and any items sent by id are lost.
        section = sectionId != null && FlipboardManager.instance.user != null
                ? FlipboardManager.instance.user.findSection(sectionId) : null;
        String templateName = in.readString();
        template = templateName != null ? FlipboardApplication.instance.getTemplateByName(templateName) : null;
        int count = in.readInt();
        items = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            String id = in.readString();
            String json = in.readString();
            FeedItem item = json != null ? JsonSerializationWrapper.fromJsonString(json, FeedItem.class)
                    : section != null ? section.findItemById(id) : null;
            // Items that cannot be found or parsed are dropped, so the page may come back with
            // fewer items.
            if (item != null) {
                items.add(item);
            }
        }
        String sidebarJson = in.readString();
        sidebarGroup = sidebarJson != null ? JsonSerializationWrapper.fromJsonString(sidebarJson, SidebarGroup.class) : null;
        score = in.readInt();
        number = in.readInt();
        hasSectionHeader = in.readInt() != 0;
        isHomeFeedCover = in.readInt() != 0;
        // The flag written by writeToParcel says whether the franchise fields follow.
        if (in.readInt() != 0) {
            String itemJson = in.readString();
            franchiseMeta = new GroupFranchiseMeta(itemJson != null
                    ? JsonSerializationWrapper.fromJsonString(itemJson, FeedItem.class) : null);
            franchiseMeta.title = in.readString();
            franchiseMeta.franchiseId = in.readString();
            franchiseMeta.sectionRemoteId = in.readString();
            franchiseMeta.sectionTitle = in.readString();
            franchiseMeta.index = in.readInt();
            franchiseMeta.count = in.readInt();
        }
    }

    public static final Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel source) {
            return new Group(source);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };

    /**
     * A page that shows an ad; its asset says what to show.
     */
    public static class AdGroup extends Group {
        /**
         * The ad asset describing what the page shows; it is set in the constructor and never
         * changes.
         */
        public final FLAdManager$AdAsset adAsset;

        public AdGroup(Section section, SectionPageTemplate template, FeedItem item, FLAdManager$AdAsset adAsset) {
            super(section, template, item, false);
            this.adAsset = adAsset;
        }
    }
}
