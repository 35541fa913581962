/*
 * Covers the notifications tab for a signed-in user, also with peer-to-peer sharing disabled, and
 * the sign-in prompt that a user without an account sees. openTab clears the first-launch flag,
 * starts MainActivity on tab index 3 and takes the NotificationsFragment from its fragment
 * manager. It stores the activity in main so the tests can read the intents it starts. position
 * finds a row by title in the fragment's adapter. The tests wait on it because the rows arrive
 * after the tab opens.
 */
package flipboard.gui.personal;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import flipboard.activities.CreateAccountActivity;
import flipboard.activities.GenericFragmentActivity;
import flipboard.activities.LoginActivity;
import flipboard.activities.MainActivity;
import flipboard.app.AppTestBase;
import flipboard.app.R;
import flipboard.service.FlipboardManager$LoginMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class NotificationsTest extends AppTestBase {
    /**
     * Set only by openTab; the signed-in tests call openTab before reading the intents this
     * activity starts.
     */
    private MainActivity main;

    private NotificationsFragment openTab() {
        // Written before the activity is built, so the value is already stored when MainActivity
        // runs its setup.
        manager().sharedPreferences.edit().putBoolean("do_first_launch", false).commit();
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("key_start_tab", 3)).setup().get();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NotificationsFragment) {
                return (NotificationsFragment) fragment;
            }
        }
        // Fails the test at once when no NotificationsFragment is among the activity's fragments.
        throw new AssertionError("no notifications tab");
    }

    /**
     * Linear scan that returns the first adapter index whose item title equals the text, or -1.
     * equals is called on the given title, so rows whose title is null do no harm.
     */
    private int position(NotificationsFragment tab, String title) {
        for (int i = 0; i < tab.adapter.getCount(); i++) {
            if (title.equals(tab.adapter.getItem(i).getTitle())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void listRefreshAndOpen() {
        assertEquals(FlipboardManager$LoginMessage.SUCCEEDED, signIn("ben@reader.example", "ben-flips-7"));
        final NotificationsFragment tab = openTab();
        final String followed = "Ada Reader is now following you";
        waitFor("notifications", new Condition() {
            public boolean holds() {
                return position(tab, followed) >= 0;
            }
        });
        // a header row opens nothing
        tab.listView.performItemClick(null, 0, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
        // the follow notification opens the follower's profile
        tab.listView.performItemClick(null, position(tab, followed), 0);
        // The follow row starts an activity whose sid extra is the follower's user section id.
        assertEquals("flipboard/user%2F1001", shadowOf(main).getNextStartedActivity().getStringExtra("sid"));

        // Setting the refreshing flag by hand stands in for the swipe gesture; the wait then ends
        // only when the reload turns it off.
        tab.swipeRefreshLayout.setRefreshing(true);
        tab.onRefresh();
        waitFor("refresh", new Condition() {
            public boolean holds() {
                return !tab.swipeRefreshLayout.isRefreshing();
            }
        });
        // After the refresh the follow notification is the last adapter row, with nothing left
        // below it.
        assertEquals(position(tab, followed), tab.adapter.getCount() - 1);
    }

    @Test
    public void oneNotificationWithSharingDisabledIsNotEmpty() {
        assertEquals(FlipboardManager$LoginMessage.SUCCEEDED, signIn("ben@reader.example", "ben-flips-7"));
        // The config flag is set before openTab, so the fragment sees it from its first load.
        manager().getConfigSetting().DisablePeerToPeerSharing = true;
        final NotificationsFragment tab = openTab();
        final String followed = "Ada Reader is now following you";
        waitFor("the notifications loaded, no loading row left", new Condition() {
            public boolean holds() {
                // Both parts are needed: the row can already be found while a trailing loading row
                // still follows it.
                return position(tab, followed) >= 0 && position(tab, followed) == tab.adapter.getCount() - 1;
            }
        });
        // no header rows: the one notification alone is not an empty list
        assertEquals(0, position(tab, followed));
        // A list holding only this one notification must not show the empty-state message.
        assertEquals("the empty message's visibility", View.GONE, tab.emptyStateText.getVisibility());
    }

    @Test
    public void anonymousUserIsAskedToSignIn() {
        // opened on its own screen, as openNotifications does
        GenericFragmentActivity screen = Robolectric.buildActivity(GenericFragmentActivity.class,
                GenericFragmentActivity.createIntent(app(), "Notifications", GenericFragmentActivity.TYPE_NOTIFICATIONS)).setup().get();
        NotificationsFragment tab = (NotificationsFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // No adapter is built for a user without an account.
        assertNull(tab.adapter);
        tab.getView().findViewById(R.id.login_prompt_create_account).performClick();
        // The prompt's intents are read from the application's shadow, not from the activity's.
        assertEquals(CreateAccountActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // Idling the main looper runs the work the first click posted before the second button is
        // pressed.
        shadowOf(Looper.getMainLooper()).idle();
        tab.getView().findViewById(R.id.login_prompt_sign_in).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }
}
