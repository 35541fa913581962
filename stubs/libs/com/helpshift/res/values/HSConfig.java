/*
 * Stand-in for the Helpshift SDK's HSConfig (the SDK is not served here): the help desk's
 * configuration flags. "rne" requires name and email before a conversation; "pfe" enables the
 * profile (identity) form. Read by com.helpshift.IdentityFilter; the values can be changed at run
 * time.
 */
package com.helpshift.res.values;

import java.util.HashMap;
import java.util.Map;

public class HSConfig {
    public static final Map<String, Object> values = new HashMap<String, Object>();

    static {
        values.put("rne", false);
        values.put("pfe", true);
    }
}
