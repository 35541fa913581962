/*
 * Builds a new list of the fragment's debug items, if any, followed by all of the section's items,
 * and passes it to processNewItems with true.
 */
package flipboard.gui.section;

import flipboard.model.FeedItem;

import java.util.ArrayList;
import java.util.List;

class SectionFragment$2$3 implements Runnable {
    final SectionFragment$2 parent;

    SectionFragment$2$3(SectionFragment$2 parent) {
        this.parent = parent;
    }

    public void run() {
        List<FeedItem> newItems = new ArrayList();
        // Debug items are added first so that they come before the section's own items.
        if (this.parent.fragment.debugItems != null) {
            newItems.addAll(this.parent.fragment.debugItems);
        }
        newItems.addAll(this.parent.fragment.section.getItems());
        this.parent.fragment.processNewItems(newItems, true);
    }
}
