/*
 * Keeps a bounded trail of timestamped text entries for one section, used when checking for items
 * that occur twice. startEntry, newEntry and mark open an entry; append and appendItems add to the
 * newest one; toString prints all entries under the section id. Every method that touches the
 * entries holds the log's lock, so a single call's text is never interleaved with another
 * thread's.
 */
package flipboard.util;

import flipboard.model.FeedItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A debugging trail of one section, kept to explain items that show up twice: timestamped entries of
 * what happened to the section's items, the oldest dropped past MAX_ENTRIES. toString gives the
 * report.
 */
public class DuplicateOccurrenceLog {
    /**
     * When set, pages and updates are checked for items that occur twice.
     */
    public static boolean enabled;

    private static final int MAX_ENTRIES = 100;

    public String sectionId;

    /**
     * Each entry is a builder so later appends can extend it; no more than MAX_ENTRIES are kept.
     */
    private final List<StringBuilder> entries = new ArrayList<StringBuilder>();
    private StringBuilder current;

    /**
     * Starts a new timestamped entry; the following appends go into it.
     */
    public synchronized void startEntry() {
        current = new StringBuilder();
        // The time of day with milliseconds and no date, from a new formatter each time, followed
        // by a space.
        current.append(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date())).append(' ');
        entries.add(current);
        // Adding the 101st entry drops the oldest; current always points to the newest, never to a
        // removed one.
        if (entries.size() > MAX_ENTRIES) {
            entries.remove(0);
        }
    }

    public void newEntry() {
        startEntry();
    }

    /**
     * Adds a line marking the moment a report was taken.
     */
    public synchronized void mark() {
        startEntry();
        current.append("---- mark ----\n");
    }

    /**
     * Appends to the current entry and returns it, so more can be chained on.
     */
    public synchronized StringBuilder append(String text) {
        // Appending before any entry exists opens one first, so the text is always timestamped.
        if (current == null) {
            startEntry();
        }
        return current.append(text);
    }

    /**
     * Appends the ids of the items, one per line, under the label.
     */
    public synchronized void appendItems(String label, List<FeedItem> items) {
        StringBuilder sb = append(label);
        if (items == null) {
            sb.append(": null\n");
            return;
        }
        sb.append(": ").append(items.size()).append(" items\n");
        for (int i = 0; i < items.size(); i++) {
            FeedItem item = items.get(i);
            // A null item prints as "null". Items a and b under "page" give "page: 2 items", then
            // the tab-indented lines "0: a" and "1: b".
            sb.append('\t').append(i).append(": ").append(item == null ? null : item.id).append('\n');
        }
    }

    @Override
    public synchronized String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("section ").append(sectionId).append('\n');
        for (StringBuilder entry : entries) {
            sb.append(entry);
            // A newline is added only when the entry lacks one, so entries never run together and
            // none gets a blank line.
            if (entry.length() > 0 && entry.charAt(entry.length() - 1) != '\n') {
                sb.append('\n');
            }
        }
        return sb.toString();
    }
}
