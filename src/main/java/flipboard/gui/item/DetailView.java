/*
 * Lets the detail reader ask each of its pages which feed item it shows.
 */
package flipboard.gui.item;

import flipboard.model.FeedItem;

/**
 * A page of the item detail reader.
 */
public interface DetailView {
    FeedItem getItem();
}
