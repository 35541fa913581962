/*
 * Opens SettingsActivity on numbered pages and works each preference as a user would, through its
 * list row and the dialogs it opens. The first test covers the content guide edition, font size,
 * the muted sources link, and the read-later summary after a sign-out result. It then covers
 * clearing the download cache, adding and choosing a server URL, and signing out. The second
 * checks that the app mode pick locks orientation and that a screen opened for one dialog stays
 * until a row is picked. Helpers find a preference's row, take the latest dialog from
 * ShadowDialog, click its rows and buttons, and idle the main looper after each step so posted
 * work runs before the next check.
 */
package flipboard.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.preference.Preference;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import flipboard.app.AppTestBase;
import flipboard.io.Download;
import flipboard.io.Download$Observer;
import flipboard.io.DownloadManager;
import flipboard.service.FlipboardManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {
    @Test
    public void settingsPagesChangeWhatTheyShow() {
        final FlipboardManager manager = manager();
        signIn("ada@reader.example", "ada-reads-42");
        FLPreferenceFragment general = open(0);
        assertEquals("English (US)", String.valueOf(general.findPreference("pref_international_content_guides").getSummary()));

        // content guide edition: picked from the guide's editions, the guide is fetched for it
        click(general, "pref_international_content_guides");
        // Any dialog counts, since the edition picker is the only one opened at this point.
        waitFor("edition picker", new Condition() {
            public boolean holds() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        // The edition is chosen by its label rather than a fixed row, so the order of editions
        // does not matter.
        clickRow(latest(), indexOf(latest(), "English (UK)"));
        final Preference edition = general.findPreference("pref_international_content_guides");
        waitFor("edition", new Condition() {
            public boolean holds() {
                return "English (UK)".equals(String.valueOf(edition.getSummary()));
            }
        });

        // font size: the list's choice applies its scale
        click(general, "pref_font_size");
        // The row index is the position of 115 in font_size_values, which assumes the dialog's
        // rows follow that array's order.
        shadowOf(latest()).clickOnItem(Arrays.asList(app().getResources().getStringArray(flipboard.app.R.array.font_size_values)).indexOf("115"));
        idle();
        SharedPreferences prefs = app().getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE);
        assertEquals("115", prefs.getString("pref_font_size", null));
        float density = app().getResources().getDisplayMetrics().density;
        // The expected scaled density is 1.15 times density rounded to eighths; for a density of
        // 2, round(18.4) = 18 and 18 / 8 = 2.25.
        assertEquals(Math.round(1.15f * density * 8) / 8f, app().getResources().getDisplayMetrics().scaledDensity, 0.001f);

        // muted sources opens the mute list
        general = open(0);
        click(general, "pref_muted_sources");
        assertEquals(MuteActivity.class.getName(), shadowOf(general.getActivity()).getNextStartedActivity().getComponent().getClassName());

        // signing out on an account's screen, started for the page, refreshes the read-later summary
        general.findPreference("pref_read_later").setSummary(null);
        ((SettingsActivity) general.getActivity()).onActivityResult(10, ServiceSettingsActivity.RESULT_SIGNED_OUT, null);
        assertEquals(app().getString(flipboard.app.R.string.none), String.valueOf(general.findPreference("pref_read_later").getSummary()));

        // cache: a downloaded image is cleared from it
        final Download image = DownloadManager.instance.getDownload(server().baseUrl() + "/v1/images/settings.png", false, false);
        Download$Observer observer = new Download$Observer() {
            public void notify(Object download, Object status, Object data) {
            }
        };
        observer.setPriority(50);
        image.addObserver(observer);
        DownloadManager.instance.getDownload(image.url, true, false).release();
        waitFor("image", new Condition() {
            public boolean holds() {
                return image.isReady();
            }
        });
        // Observer and handle are given up before the cache is cleared.
        image.removeObserver(observer);
        image.release();
        click(open(3), "pref_content_cache_clear");
        button(latest(), AlertDialog.BUTTON_POSITIVE);
        // Checked right after confirming, so the clearing must be done within the click and the
        // looper idle.
        assertEquals(0, DownloadManager.instance.cacheDirectory.list().length);
        button(latest(), AlertDialog.BUTTON_NEGATIVE);

        // developer page: a custom server URL is added, chosen and used by the next request
        FLPreferenceFragment developer = open(4);
        String loopback = server().baseUrl().replace("127.0.0.1", "localhost");
        click(developer, "server_baseurl");
        // Row 0 of the URL list opens an editor with a text field for a new URL.
        clickRow(latest(), 0);
        AlertDialog editor = latest();
        ((EditText) shadowOf(editor).getView()).setText(loopback);
        button(editor, AlertDialog.BUTTON_POSITIVE);
        // After the URL is saved the list dialog is shown again with it as a row, which is then
        // chosen and confirmed.
        AlertDialog list = latest();
        clickRow(list, indexOf(list, loopback));
        button(list, AlertDialog.BUTTON_POSITIVE);
        // The dialog after confirming is declined with its negative button, yet the new URL stays
        // in use, as the two checks show.
        button(latest(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(loopback, developer.findPreference("server_baseurl").getSummary());
        assertTrue(manager.buildUrl("/v1/users/updateFeed", manager.user).startsWith(loopback + "/v1/users/updateFeed"));
        // setting the URL already in use asks for no restart
        click(developer, "server_baseurl");
        AlertDialog unchanged = latest();
        button(unchanged, AlertDialog.BUTTON_POSITIVE);
        // The same dialog is still the latest, so confirming an unchanged URL opened nothing new.
        assertSame(unchanged, latest());

        // sign out: confirmed, the account is forgotten and the app starts again
        FLPreferenceFragment again = open(0);
        final Activity settings = again.getActivity();
        click(again, "pref_sign_out");
        button(latest(), AlertDialog.BUTTON_POSITIVE);
        // Confirming sign-out finishes the settings screen, so the test waits for that before
        // checking the user and the next activity.
        waitFor("sign out", new Condition() {
            public boolean holds() {
                return settings.isFinishing();
            }
        });
        assertTrue(manager.user.isAnonymous());
        assertEquals(LaunchActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void appModeAndOneDialogScreenActOnThePick() {
        // picking "Phone" locks the screen to portrait at once
        FLPreferenceFragment developer = open(4);
        click(developer, "pref_app_mode");
        // Item 0 of the mode list is expected to be the Phone choice.
        shadowOf(latest()).clickOnItem(0);
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, developer.getActivity().getRequestedOrientation());

        // the screen the widget opens for its update dialog stays open once the guide has loaded, until the user picks
        final FlipboardManager manager = manager();
        // A set contentGuideEdition is taken as the sign that the guide has loaded.
        waitFor("content guide", new Condition() {
            public boolean holds() {
                return manager.contentGuideEdition != null;
            }
        });
        Intent intent = new Intent(app(), SettingsActivity.class).putExtra(SettingsActivity.EXTRA_DIALOG, "pref_widget_updates");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idle();
        // After the looper is idled the screen must still be open, waiting on its dialog.
        assertFalse(settings.isFinishing());
        // Picking a row, here row 1, finishes the screen at once.
        clickRow(latest(), 1);
        assertTrue(settings.isFinishing());
    }

    private FLPreferenceFragment open(int page) {
        Intent intent = new Intent(app(), SettingsActivity.class).putExtra(SettingsActivity.EXTRA_SECTION_KEY, page);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // The page's preference fragment is the one placed in android.R.id.content.
        return (FLPreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps the preference's row as the user does. */
    private void click(FLPreferenceFragment page, String key) {
        // Rows are matched by identity with the Preference object, so a key missing from the page
        // ends in the no-row AssertionError.
        Preference pref = page.findPreference(key);
        ListView list = (ListView) page.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == pref) {
                list.performItemClick(null, i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no row for " + key);
    }

    private static AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static ListView rows(AlertDialog dialog) {
        return (ListView) shadowOf(dialog).getView();
    }

    private static int indexOf(AlertDialog dialog, String row) {
        ListAdapter adapter = rows(dialog).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (row.equals(adapter.getItem(i))) {
                return i;
            }
        }
        throw new AssertionError("no row " + row);
    }

    private static void clickRow(AlertDialog dialog, int i) {
        // The position is also passed as the row id.
        rows(dialog).performItemClick(null, i, i);
        idle();
    }

    private static void button(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    private static void idle() {
        // idle runs everything queued on the main looper without moving its clock, unlike idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
