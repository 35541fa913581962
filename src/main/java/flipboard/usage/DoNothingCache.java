/*
 * A Volley cache that stores nothing: get always returns null, so every request misses the cache
 * and goes to the network, and put discards responses.
 */
package flipboard.usage;

import com.android.volley.Cache;

public class DoNothingCache implements Cache {
    @Override
    public Cache.Entry get(String key) {
        return null;
    }

    @Override
    public void put(String key, Cache.Entry entry) {
    }

    @Override
    public void initialize() {
    }

    public void invalidate(String key, boolean fullExpire) {
    }

    public void remove(String key) {
    }

    public void clear() {
    }
}
