/*
 * Contract shared by the item views: bindItem shows an item from a section, and getItem gives back
 * the bound item.
 */
package flipboard.gui.item;

import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * A view that shows one feed item of a section.
 */
public interface ItemView {
    void bindItem(Section section, FeedItem item);

    FeedItem getItem();
}
