/*
 * Walks from the settings page to a service's own settings screen and flips its only switch. The
 * Facebook row is clicked in the preference list, the intent started for a result is used to build
 * the service screen, and the screen's shown checkboxes are collected. The test then checks the
 * Facebook settings class's static field, the manager's appMode in usageInfo, and that
 * Settings.init reads the stored value back. The static field is reset at the end because it
 * outlives the test.
 */
package flipboard.settings;

import android.content.Intent;
import android.preference.Preference;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

import flipboard.activities.FLPreferenceFragment;
import flipboard.activities.ServiceSettingsActivity;
import flipboard.activities.SettingsActivity;
import flipboard.app.AppTestBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClassBackedSettingsTest extends AppTestBase {
    /**
     * The connected service's row on the settings page opens its screen, which shows the settings
     * class's switches; a change is set in the class, stored for the next start and handed to the
     * manager, which takes the app's mode again.
     */
    @Test
    public void serviceScreenChangesItsClassBackedSetting() {
        // Signed in first; the result is not checked here.
        signIn("ben@reader.example", "ben-flips-7");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The settings page is a FLPreferenceFragment in the activity's content frame; its
        // ListView has one row per Preference.
        FLPreferenceFragment page = (FLPreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        ListView list = (ListView) page.getView().findViewById(android.R.id.list);
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // rows.getItem gives each row's Preference, whose title is compared as text.
            if ("Facebook".equals(String.valueOf(((Preference) rows.getItem(i)).getTitle()))) {
                list.performItemClick(null, i, rows.getItemId(i));
            }
        }
        // Robolectric records started activities instead of launching them, so the recorded intent
        // is used to build the service screen by hand.
        Intent intent = shadowOf(settings).getNextStartedActivityForResult().intent;
        ServiceSettingsActivity screen = Robolectric.buildActivity(ServiceSettingsActivity.class, intent).setup().get();
        // shownViews fills the given list with the CheckBox views found under the window's decor
        // view and returns it.
        List<CheckBox> switches = shownViews(screen.getWindow().getDecorView(), CheckBox.class, new ArrayList<CheckBox>());
        assertEquals(1, switches.size());
        assertEquals(app().getString(flipboard.app.R.string.facebook_implicit_share_facebook), switches.get(0).getText().toString());
        assertFalse(switches.get(0).isChecked());

        assertEquals("phone", manager().usageInfo.getString("appMode"));
        // Set before the click, so that the manager taking the mode again shows as phone changing
        // to tablet.
        app().tabletMode = true;
        switches.get(0).performClick();
        assertTrue(Facebook.implicit_share_facebook);
        assertEquals("tablet", manager().usageInfo.getString("appMode"));

        // a new start reads the stored value into the class
        Facebook.implicit_share_facebook = false;
        Settings.init(Facebook.class);
        assertTrue(Facebook.implicit_share_facebook);
        // Reset because the field is static and would keep its value for later tests in the same
        // run.
        Facebook.implicit_share_facebook = false;
    }
}
