package flipboard.usage;

import com.android.volley.Cache;

public class DoNothingCache implements Cache {
    @Override
    public Cache.Entry get(String s) {
        return null;
    }

    @Override
    public void put(String s, Cache.Entry entry) {
    }

    @Override
    public void initialize() {
    }

    public void invalidate(String s, boolean b) {
    }

    public void remove(String s) {
    }

    public void clear() {
    }
}
