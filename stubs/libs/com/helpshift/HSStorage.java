/*
 * Stand-in for the Helpshift SDK's HSStorage (the SDK is not served here): the user data the
 * help desk keeps on the device, read as strings and flags. Only what com.helpshift.IdentityFilter
 * calls, plus a way to store the values.
 */
package com.helpshift;

import android.content.Context;
import android.content.SharedPreferences;

public class HSStorage {
    private final SharedPreferences storage;

    public HSStorage(Context context) {
        storage = context.getSharedPreferences("helpshift_storage", Context.MODE_PRIVATE);
    }

    /**
     * The stored string, or null when none is stored.
     */
    public String getString(String key) {
        return storage.getString(key, null);
    }

    /**
     * The stored flag, false when none is stored.
     */
    public Boolean getBoolean(String key) {
        return storage.getBoolean(key, false);
    }

    public void storeValue(String key, Object value) {
        SharedPreferences.Editor editor = storage.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }
}
