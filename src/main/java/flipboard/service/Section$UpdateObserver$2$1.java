/*
 * Crash listener that extends the default description of a duplicate-items report. It adds each
 * duplicate list index with that item's title and id, the latest updateFeed request entry when one
 * was found, and the section's debug log.
 */
package flipboard.service;

import flipboard.model.FeedItem;

class Section$UpdateObserver$2$1 extends FlCrashListener {

    final Section$UpdateObserver$2 outer;

    Section$UpdateObserver$2$1(final Section$UpdateObserver$2 outer) {
        this.outer = outer;
    }

    @Override
    public final String getDescription() {
        StringBuilder sb = new StringBuilder(super.getDescription());
        final int numDuplicates = outer.duplicates.size();
        for (int i = 0; i < numDuplicates; i++) {
            // Keys are the list indexes stored by findDuplicates, so each value is read back by
            // its own index.
            int index = outer.duplicates.keyAt(i);
            FeedItem feedItem = (FeedItem) outer.duplicates.get(index);
            sb.append("\n\nDuplicate index ").append(index);
            if (feedItem != null) {
                sb.append(" title: ").append(feedItem.title).append(" id: ").append(feedItem.id);
            }
        }
        if (outer.entry != null) {
            sb.append("\n\n").append(outer.entry.toString());
        }
        sb.append("\n\n").append(outer.observer.section.debugLog.toString()).append("\n\n");
        return sb.toString();
    }
}
