package flipboard.gui.section;

import flipboard.model.FeedItem;
import flipboard.service.FlCrashListener;

/**
 * Crash listener that adds the current feed item to the inherited report text.
 */
final class SectionFragment$25 extends FlCrashListener {
    SectionFragment$25(SectionFragment fragment, FeedItem feeditem) {
        this.fragment = fragment;
        item = feeditem;
    }

    final SectionFragment fragment;
    final FeedItem item;

    public final String buildCrashReport() {
        StringBuilder stringbuilder = new StringBuilder(super.buildCrashReport()).append("\n\n");
        // A null item is named in the report instead of causing a second failure.
        if(item == null) {
            stringbuilder.append("item is null");
        } else {
            stringbuilder.append(item.toString());
        }
        stringbuilder.append("\n");
        return stringbuilder.toString();
    }
}
