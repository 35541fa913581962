/*
 * Lazily mirrors an Image's non-empty S, M, L and XL URLs into an insertion-ordered map and
 * records the first and last sizes added. Every accessor first calls checkAvailability(false),
 * which builds the map only once, so URL changes made on the Image afterwards are not seen. The
 * fixed insertion order is what lets Image iterate entrySet from smallest to largest.
 */
package flipboard.model;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Caches which sizes of an Image have a url, in order from small to extra large.
 */
class ImageAvailabilityMap {
    final Image image;
    private Map<Image$Size, String> map;
    private Image$Size first;
    private Image$Size last;
    private boolean checked;

    ImageAvailabilityMap(Image image) {
        this.image = image;
        // LinkedHashMap keeps insertion order, which checkAvailability makes S, M, L, XL.
        this.map = new LinkedHashMap<Image$Size, String>(Image$Size.values().length);
        this.checked = false;
    }

    final boolean isEmpty() {
        checkAvailability(false);

        return map.size() <= 0;
    }

    final String get(Image$Size key) {
        checkAvailability(false);

        return map.get(key);
    }

    final Set<Map.Entry<Image$Size, String>> entrySet() {
        checkAvailability(false);

        return map.entrySet();
    }

    final Image$Size getSmallestKey() {
        checkAvailability(false);
        // NA signals that the image has no usable URL.
        return first == null ? Image$Size.NA : first;
    }

    final Image$Size getLargestKey() {
        checkAvailability(false);
        return last == null ? Image$Size.NA : last;
    }

    private synchronized void checkAvailability(boolean force) {
        if (force || !checked) {
            map.clear();
            // TextUtils.isEmpty treats null and "" alike, so empty URLs are left out.
            if (!TextUtils.isEmpty(image.smallURL)) {
                put(Image$Size.S, image.smallURL);
            }
            if (!TextUtils.isEmpty(image.mediumURL)) {
                put(Image$Size.M, image.mediumURL);
            }
            if (!TextUtils.isEmpty(image.largeURL)) {
                put(Image$Size.L, image.largeURL);
            }
            if (!TextUtils.isEmpty(image.xlargeURL)) {
                put(Image$Size.XL, image.xlargeURL);
            }

            checked = true;
        }
    }

    private void put(Image$Size key, String value) {
        // first is set only by the first insertion and last by every one, so with only M and XL
        // present, first is M and last is XL.
        if (map.isEmpty()) {
            first = key;
        }

        last = key;
        map.put(key, value);
    }

    @Override
    public String toString() {
        // Yields a four-letter mask, such as "availabilityMap=S-L-" when only small and large
        // exist.
        return new StringBuilder("availabilityMap=")
                .append(get(Image$Size.S) == null ? '-' : 'S')
                .append(get(Image$Size.M) == null ? '-' : 'M')
                .append(get(Image$Size.L) == null ? '-' : 'L')
                .append(get(Image$Size.XL) == null ? '-' : 'X').toString();
    }

}
