/*
 * Pool of reusable objects, keyed by kind, with all access under the bin's lock.
 */
package flipboard.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps objects that are no longer used, by kind, so they can be used again.
 */
public class RecycleBin<K> {
    private final Map<K, List<Object>> bins = new HashMap<K, List<Object>>();

    public synchronized void put(K kind, Object object) {
        // Null is never pooled, so a null from get always means nothing matched.
        if (object == null) {
            return;
        }
        List<Object> bin = bins.get(kind);
        if (bin == null) {
            bin = new ArrayList<Object>();
            bins.put(kind, bin);
        }
        bin.add(object);
    }

    /**
     * Takes an object of that kind out of the bin, the one put last; null when there is none of the
     * class.
     */
    public synchronized <T> T get(K kind, Class<T> cls) {
        List<Object> bin = bins.get(kind);
        if (bin != null) {
            // Searches from the end, so the newest match comes out first; objects of other classes
            // stay in the list.
            for (int i = bin.size() - 1; i >= 0; i--) {
                if (cls.isInstance(bin.get(i))) {
                    return cls.cast(bin.remove(i));
                }
            }
        }
        return null;
    }
}
