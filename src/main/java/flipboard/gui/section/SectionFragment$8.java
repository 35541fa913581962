package flipboard.gui.section;

import flipboard.model.FeedItem;
import flipboard.service.FlCrashListener;

class SectionFragment$8 extends FlCrashListener {

    final SectionFragment this$0;
    final FeedItem val$item;

    SectionFragment$8(SectionFragment sectionfragment, FeedItem feeditem) {
        super();
        this$0 = sectionfragment;
        val$item = feeditem;
    }

    @Override
    public final String buildCrashReport() {
        // The failing item is appended after the standard report, separated by a blank line.
        StringBuilder stringbuilder = new StringBuilder(super.buildCrashReport());
        stringbuilder.append("\n\n");
        stringbuilder.append(val$item.toString()).append("\n");
        return stringbuilder.toString();
    }
}
