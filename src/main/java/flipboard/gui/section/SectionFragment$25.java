/*
 * Extends the base crash report with the feed item being handled: the base text, a blank line,
 * then the item's text or "item is null", and a final newline.
 */
package flipboard.gui.section;

import flipboard.model.FeedItem;
import flipboard.service.FlCrashListener;

final class SectionFragment$25 extends FlCrashListener {
    SectionFragment$25(SectionFragment fragment, FeedItem item) {
        this.fragment = fragment;
        this.item = item;
    }

    final SectionFragment fragment;
    final FeedItem item;

    public final String buildCrashReport() {
        StringBuilder report = new StringBuilder(super.buildCrashReport()).append("\n\n");
        if(item == null) {
            report.append("item is null");
        } else {
            report.append(item.toString());
        }
        report.append("\n");
        return report.toString();
    }
}
