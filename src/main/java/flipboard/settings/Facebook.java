/*
 * Declares Facebook-specific settings whose static fields are filled from stored preferences when
 * the class loads.
 */
package flipboard.settings;

import flipboard.app.R;

import java.util.HashMap;
import java.util.Map;

public class Facebook extends Settings {

    public static boolean implicit_share_facebook = false;

    public static final Map<String, Integer> STRINGS = new HashMap<String, Integer>(1);

    static {
        // STRINGS links the preference key to its display string resource; the map is sized for
        // this one entry.
        STRINGS.put("facebook_implicit_share_facebook", R.string.facebook_implicit_share_facebook);

        // Static initializers run in source order, so this must stay after the field defaults:
        // init can then overwrite implicit_share_facebook with a stored value, and only if one
        // exists.
        init(Facebook.class);
    }

}
