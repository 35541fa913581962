/*
 * Builds a crash report from lists captured at construction. It holds the last request log entry
 * if there is one, then the ids of the new items and of the section's items. After those come each
 * group's toString and the section's debug log. Sections are split by blank lines.
 */
package flipboard.gui.section;

import flipboard.model.FeedItem;
import flipboard.model.RequestLogEntry;
import flipboard.service.FlCrashListener;

import java.util.List;

class SectionFragment$9 extends FlCrashListener {

    final SectionFragment fragment;
    /**
     * The lists are raw; the report casts them to FeedItem and Group lists as it iterates, so an
     * element of any other type throws while the report is being built.
     */
    final List groups;
    final RequestLogEntry lastRequestLogEntry;
    final List newItems;
    final List sectionItems;

    /**
     * The argument order differs from the field order: the log entry, new items, section items,
     * then groups.
     */
    SectionFragment$9(SectionFragment fragment, RequestLogEntry lastRequestLogEntry, List newItems, List sectionItems, List groups) {
        super();
        this.fragment = fragment;
        this.lastRequestLogEntry = lastRequestLogEntry;
        this.newItems = newItems;
        this.sectionItems = sectionItems;
        this.groups = groups;
    }

    @Override
    public final String buildCrashReport() {
        StringBuilder report = new StringBuilder(super.buildCrashReport());
        if (lastRequestLogEntry != null) {
            report.append("\n\n").append(lastRequestLogEntry.toString());
        }
        report.append("\n\n");
        report.append("Known items:\n");
        int i = 0;
        // Entries are numbered from 0; with two items the report reads "Item 0: id" then "Item 1:
        // id".
        for (FeedItem item : (List<FeedItem>) newItems) {
            report.append("Item ").append(i).append(": ").append(item.id).append('\n');
            i++;
        }

        report.append("\n\n");
        report.append("Items in section:\n");
        int j = 0;
        for (FeedItem item : (List<FeedItem>) sectionItems) {
            report.append("Item ").append(j).append(": ").append(item.id).append('\n');
            j++;
        }

        report.append("\n\n");
        int k = 0;
        for (Group group : (List<Group>) groups) {
            report.append("Group ").append(k).append(": ").append(group.toString()).append('\n');
            k++;
        }

        report.append("\n\n").append("Duplicate occurence log:\n");
        // The debug log is marked before its text is read, as the refresh-cancel handler marks it
        // before appending.
        fragment.section.debugLog.mark();
        report.append(fragment.section.debugLog.toString());

        return report.toString();
    }
}
