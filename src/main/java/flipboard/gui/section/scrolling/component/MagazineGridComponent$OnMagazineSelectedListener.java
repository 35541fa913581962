/*
 * Receives grid taps on a magazine, on the create tile, or on a feed item in feed-item mode.
 */
package flipboard.gui.section.scrolling.component;

import flipboard.model.FeedItem;
import flipboard.model.Magazine;

public interface MagazineGridComponent$OnMagazineSelectedListener {
    void onMagazineSelected(Magazine magazine);
    void onNewMagazineSelected();
    void onItemSelected(FeedItem item);
}
