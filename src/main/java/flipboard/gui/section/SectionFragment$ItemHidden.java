/*
 * Event carrying an item that has been hidden, together with the string resource id of the message
 * its views show in its place.
 */
package flipboard.gui.section;

import flipboard.model.FeedItem;

/**
 * Bus event: the item was hidden, and its views show the message with this string id instead.
 */
public class SectionFragment$ItemHidden {
    public final FeedItem item;
    public final int messageResId;

    public SectionFragment$ItemHidden(FeedItem item, int messageResId) {
        this.item = item;
        this.messageResId = messageResId;
    }
}
