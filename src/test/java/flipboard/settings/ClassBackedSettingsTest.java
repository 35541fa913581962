package flipboard.settings;

import flipboard.app.AppTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ClassBackedSettingsTest extends AppTestBase {
    /**
     * A settings class takes its stored values (prefs named after the class); a change is handed to
     * the manager, which takes the app's mode again.
     */
    @Test
    public void storedValuesAreLoadedIntoTheClassAndChangesNotify() {
        assertFalse(Facebook.implicit_share_facebook);
        Settings.getPrefsFor(Facebook.class).edit().putBoolean("implicit_share_facebook", true).commit();
        Settings.init(Facebook.class);
        assertTrue(Facebook.implicit_share_facebook);
        Facebook.implicit_share_facebook = false;

        assertEquals("phone", manager().usageInfo.getString("appMode"));
        app().tabletMode = true;
        Settings.onChange(Facebook.class, "implicit_share_facebook");
        assertEquals("tablet", manager().appMode);
        assertEquals("tablet", manager().usageInfo.getString("appMode"));
    }
}
