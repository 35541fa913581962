/*
 * Stores and reads back the feed items of sections on disk, under an "item-cache" folder in the
 * app cache directory, keyed by each section's remote id. All methods share one DiskPersister,
 * created on first use with a FlipboardSerializer. saveSection, removeSection and loadSection do
 * nothing when the section or its remote id is null; in that case loadSection returns an empty
 * list. clearAll passes the persister's directory to SharedJavaUtil.deleteRecursively.
 */
package flipboard.io;

import flipboard.app.FlipboardApplication;
import flipboard.json.FlipboardSerializer;
import flipboard.json.TypeDescriptor;
import flipboard.model.FeedItem;
import flipboard.persist.DiskPersister;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.SharedJavaUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * A disk cache for the feed items of sections.
 */
public class ItemCache {
    private static File cacheDir;
    private static DiskPersister cachePersister;

    /**
     * The persister is built on the first call and then reused by every later call.
     */
    private static DiskPersister getPersister() {
        if (cachePersister == null) {
            cacheDir = new File(FlipboardApplication.instance.getCacheDir(), "item-cache");
            cacheDir.mkdir();
            FlipboardSerializer serializer = new FlipboardSerializer();
            cachePersister = new DiskPersister(cacheDir, serializer);
        }
        return cachePersister;
    }

    public static void saveSection(Section section) {
        if (section == null || section.tocSection.remoteid == null) {
            return;
        }

        List<FeedItem> items = section.items;
        if (items != null && !items.isEmpty()) {
            List<FeedItem> itemsToSave = new ArrayList<FeedItem>();
            int numItems = 0;
            int maxItems = FlipboardManager.instance.getConfig().MaxSavedItemCount;
            for (FeedItem item : items) {
                // The limit is checked before each item is added, so a group can push the count
                // past it: with MaxSavedItemCount 10, nine single items and then a group of 5 are
                // all saved, counting 14.
                if (numItems >= maxItems) {
                    break;
                }
                itemsToSave.add(item);
                // a group counts as the number of items it contains
                if (item.isGroup()) {
                    // A group whose item list is null counts as one item.
                    numItems += (item.items != null ? item.items.size() : 1);
                } else {
                    numItems++;
                }
            }

            String key = section.tocSection.remoteid;
            getPersister().put(key, itemsToSave);
        }
    }

    public static void removeSection(Section section) {
        if (section == null || section.tocSection.remoteid == null) {
            return;
        }

        getPersister().remove(section.tocSection.remoteid);
    }

    public static List<FeedItem> loadSection(Section section) {
        // The anonymous subclass captures the full generic type ArrayList<FeedItem>, so the
        // persister can rebuild the stored list with FeedItem elements.
        TypeDescriptor<ArrayList<FeedItem>> descriptor = new TypeDescriptor<ArrayList<FeedItem>>() {};
        Type type = descriptor.getType();
        List<FeedItem> itemList = null;
        if (section != null && section.tocSection.remoteid != null) {
            // the persister reads the stored items as the given list type
            itemList = (List<FeedItem>) getPersister().get(section.tocSection.remoteid, type);
        }
        // Nothing stored under the key, or no usable section, gives a new empty list instead of
        // null.
        if (itemList == null) {
            itemList = new ArrayList<FeedItem>();
        }
        return itemList;
    }

    public static void clearAll() {
        SharedJavaUtil.deleteRecursively(getPersister().directory);
    }
}
