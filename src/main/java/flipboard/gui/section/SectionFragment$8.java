/*
 * Crash listener tied to one feed item: the report is the base report, a blank line, then the
 * item's toString. item must be non-null, or building the report throws.
 */
package flipboard.gui.section;

import flipboard.model.FeedItem;
import flipboard.service.FlCrashListener;

class SectionFragment$8 extends FlCrashListener {

    final SectionFragment fragment;
    final FeedItem item;

    SectionFragment$8(SectionFragment fragment, FeedItem item) {
        super();
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public final String buildCrashReport() {
        StringBuilder report = new StringBuilder(super.buildCrashReport());
        report.append("\n\n");
        report.append(item.toString()).append("\n");
        return report.toString();
    }
}
