/*
 * A plain holder: only the franchise item is fixed by the constructor, while the titles, ids,
 * index and count stay null or zero until a caller fills them in.
 */
package flipboard.gui.section;

import flipboard.model.FeedItem;

/**
 * Marks a page built from the children of a franchise (group) item: which franchise, and which of
 * its pages this is.
 */
public class GroupFranchiseMeta {
    public final FeedItem item;
    public String title;
    public String franchiseId;
    public String sectionRemoteId;
    public String sectionTitle;
    public int index;
    public int count;

    public GroupFranchiseMeta(FeedItem item) {
        this.item = item;
    }
}
