/*
 * Checks the help-desk identity filter against combinations of the two static config flags and
 * stored identity values. Each case writes the flags and four stored values, then asks the filter.
 */
package com.helpshift;

import com.helpshift.res.values.HSConfig;

import flipboard.app.AppTestBase;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class IdentityFilterTest extends AppTestBase {
    /**
     * Whether the help desk asks for name and email: required ("rne") until both are stored, unless
     * hidden; with only the profile form ("pfe") a hidden form still shows for a missing name or a
     * required but missing email.
     */
    @Test
    public void identityFormShowsByFlagsAndStoredIdentity() {
        // Required form with only a name stored shows. With both values stored it still shows
        // unless hidden.
        assertEquals(true, shows(true, false, "Ada", null, false, false));
        assertEquals(true, shows(true, false, "Ada", "ada@reader.example", false, false));
        assertEquals(false, shows(true, false, "Ada", "ada@reader.example", true, false));
        assertEquals(false, shows(false, false, null, null, false, false));
        assertEquals(true, shows(false, true, "Ada", "ada@reader.example", false, false));
        // Profile form, name but no email, hidden: with email not required it stays hidden
        // (false), with email required it shows (true).
        assertEquals(false, shows(false, true, "Ada", null, true, false));
        assertEquals(true, shows(false, true, "Ada", null, true, true));
        assertEquals(true, shows(false, true, null, "ada@reader.example", true, false));
    }

    /**
     * Both flags go into the static HSConfig.values map, so every call overwrites the previous
     * case's flags before the filter runs.
     */
    private boolean shows(boolean rne, boolean pfe, String name, String email, boolean hide, boolean requireEmail) {
        HSConfig.values.put("rne", rne);
        HSConfig.values.put("pfe", pfe);
        HSStorage storage = new HSStorage(app());
        storage.storeValue("username", name);
        storage.storeValue("email", email);
        storage.storeValue("hideNameAndEmail", hide);
        storage.storeValue("requireEmail", requireEmail);
        return IdentityFilter.isIdentityFormRequired(storage);
    }

    /**
     * Restores rne false and pfe true after each test, because the static map would otherwise
     * carry these values into other tests.
     */
    @After
    public void defaultFlags() {
        HSConfig.values.put("rne", false);
        HSConfig.values.put("pfe", true);
    }
}
