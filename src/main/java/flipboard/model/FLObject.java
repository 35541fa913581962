/*
 * A HashMap subclass for loosely typed JSON objects. Values are stored as they were put in, and
 * the getters convert them when they are read. getObject also replaces a plain nested Map with an
 * FLObject in place, so later calls return the same instance.
 */
package flipboard.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A JSON object read as a map from key to value. The typed getters convert what the JSON holds
 * (booleans, numbers, strings, nested objects) and fall back to the given default when the key
 * is missing or its value cannot be converted.
 */
public class FLObject extends HashMap<String, Object> {

    public FLObject() {
    }

    public FLObject(Map<String, ?> map) {
        super(map);
    }

    /**
     * Works like put but discards the previous value.
     */
    public void set(String key, Object value) {
        put(key, value);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    /**
     * A string value counts as true when it reads "true" (any case), a number when it is not 0.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        } else if (value instanceof Number) {
            // Numbers go through intValue, so 0.5 truncates to 0 and reads false. A long of
            // 4294967296 also reads false, because its low 32 bits are 0.
            return ((Number) value).intValue() != 0;
        } else if (value instanceof String) {
            // Any other string, such as "yes" or "1", reads false rather than the default.
            return Boolean.parseBoolean((String) value);
        }
        // Null and other types, such as lists or maps, fall back to the default.
        return defaultValue;
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        Object value = get(key);
        // Any non-null value is turned into a string, so the number 3 gives "3" and a nested map
        // gives its toString form.
        return value != null ? value.toString() : defaultValue;
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        Object value = get(key);
        if (value instanceof Number) {
            // Truncates the same way getBoolean does: 3.9 gives 3, and longs beyond the int range
            // wrap.
            return ((Number) value).intValue();
        } else if (value instanceof String) {
            try {
                // Whitespace is trimmed first, so " 42 " gives 42; "4.2" fails to parse and gives
                // the default.
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * Returns the nested object under key, or null when the value is missing or not an object.
     */
    @SuppressWarnings("unchecked")
    public FLObject getObject(String key) {
        Object value = get(key);
        if (value instanceof FLObject) {
            return (FLObject) value;
        } else if (value instanceof Map) {
            // Replaces the stored Map with a shallow FLObject copy, so this getter changes the map
            // while reading it. Edits made through the returned object show up here afterwards,
            // and deeper maps are converted only when they are read through their own getObject.
            FLObject object = new FLObject((Map<String, ?>) value);
            put(key, object);
            return object;
        }
        return null;
    }
}
