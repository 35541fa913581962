package flipboard.gui.section;

import flipboard.model.FeedItem;
import flipboard.model.RequestLogEntry;
import flipboard.service.FlCrashListener;

import java.util.List;

class SectionFragment$9 extends FlCrashListener {

    final SectionFragment this$0;
    final List val$groups;
    final RequestLogEntry val$lastRequestLogEntry;
    final List val$newItems;
    final List val$sectionItems;

    SectionFragment$9(SectionFragment sectionfragment, RequestLogEntry requestlogentry, List list, List list1, List list2) {
        super();
        this$0 = sectionfragment;
        val$lastRequestLogEntry = requestlogentry;
        val$newItems = list;
        val$sectionItems = list1;
        val$groups = list2;
    }

    @Override
    public final String buildCrashReport() {
        StringBuilder stringbuilder = new StringBuilder(super.buildCrashReport());
        // The request entry is optional and is left out when null.
        if (val$lastRequestLogEntry != null) {
            stringbuilder.append("\n\n").append(val$lastRequestLogEntry.toString());
        }
        stringbuilder.append("\n\n");
        stringbuilder.append("Known items:\n");
        int i = 0;
        // Numbering restarts at 0 for each list, so an item's number is its index within that
        // list.
        for (FeedItem feeditem1 : (List<FeedItem>) val$newItems) {
            stringbuilder.append("Item ").append(i).append(": ").append(feeditem1.id).append('\n');
            i++;
        }

        stringbuilder.append("\n\n");
        stringbuilder.append("Items in section:\n");
        int j = 0;
        for (FeedItem feeditem : (List<FeedItem>) val$sectionItems) {
            stringbuilder.append("Item ").append(j).append(": ").append(feeditem.id).append('\n');
            j++;
        }

        stringbuilder.append("\n\n");
        int k = 0;
        // Each group is written using its own toString.
        for (Group group : (List<Group>) val$groups) {
            stringbuilder.append("Group ").append(k).append(": ").append(group.toString()).append('\n');
            k++;
        }

        stringbuilder.append("\n\n").append("Duplicate occurence log:\n");
        // The log is marked before it is dumped, so the end of this report can be found in it.
        this$0.section.debugLog.mark();
        stringbuilder.append(this$0.section.debugLog.toString());

        return stringbuilder.toString();
    }
}
