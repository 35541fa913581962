/*
 * Base for settings classes that keep their values as public static fields. init copies stored
 * values into those fields from a private SharedPreferences file named after the subclass.
 * onChange forwards any change to the app manager.
 */
package flipboard.settings;

import android.content.Context;
import android.content.SharedPreferences;

import flipboard.service.FlipboardManager;
import flipboard.util.Log;

import java.lang.reflect.Field;

@SuppressWarnings("rawtypes")
public class Settings {

    public static SharedPreferences getPrefsFor(Class clazz) {
        return FlipboardManager.instance.appContext.getSharedPreferences(clazz.getName(), Context.MODE_PRIVATE);
    }

    public static void init(Class clazz) {
        SharedPreferences prefs = getPrefsFor(clazz);
        try {
            // getFields returns only public fields, including inherited ones, so only public
            // static boolean or enum fields are restored. Other types are skipped.
            Field[] fields = clazz.getFields();
            for (Field field : fields) {
                Class type = field.getType();
                String name = field.getName();
                if (type == Boolean.TYPE) {
                    if (prefs.contains(name)) {
                        // Passing null as the target works only for static fields. The contains
                        // check leaves the declared default in place when nothing is stored.
                        field.setBoolean(null, prefs.getBoolean(name, false));
                    }
                } else if (type.isEnum() && prefs.contains(name)) {
                    // Enum fields are stored as the constant's name string and rebuilt with
                    // Enum.valueOf.
                    Enum val = Enum.valueOf(type, prefs.getString(name, null));
                    if (val != null) {
                        field.set(null, val);
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception is logged and ends the loop, so fields after it keep their defaults.
            // One example is a stored name that matches no enum constant.
            Log.main.warning(ex);
        }
    }

    /**
     * The class and field name are not used; every change triggers the same manager-wide
     * notification.
     */
    public static void onChange(Class<? extends Settings> settingsClass, String name) {
        FlipboardManager.instance.onSettingsChanged();
    }
}
