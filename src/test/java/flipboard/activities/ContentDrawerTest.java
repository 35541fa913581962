/*
 * Drives the phone content drawer and the people lists against the test server through
 * AppTestBase's signIn, waitFor, server and manager helpers. open waits until a row with the given
 * title has loaded, clicks it and returns the view the flipper then shows. row builds a fresh row
 * view, and button searches that row for a visible text. Each test signs in first, because the
 * lists depend on the account. After each action it waits until both the local state and the
 * server's state agree.
 */
package flipboard.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import flipboard.app.AppTestBase;
import flipboard.gui.ContentDrawerView;
import flipboard.model.Magazine;
import flipboard.model.SectionListItem;
import flipboard.service.FlipboardManager$LoginMessage;
import flipboard.service.Section;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContentDrawerTest extends AppTestBase {
    /**
     * Built anew by each test after sign-in, so the drawer starts from that account's state.
     */
    private ContentDrawerPhoneActivity drawer;

    private ContentDrawerView open(final String title) {
        final ContentDrawerView list = (ContentDrawerView) drawer.flipper.getCurrentView();
        // Rows arrive asynchronously, so the click waits until the title is present rather than
        // failing on an empty adapter.
        waitFor(title, new Condition() {
            public boolean holds() {
                return position(list, title) >= 0;
            }
        });
        // The click pushes the chosen list, so getCurrentView now returns a different view from
        // the one captured before.
        list.listView.performItemClick(null, position(list, title), 0);
        return (ContentDrawerView) drawer.flipper.getCurrentView();
    }

    private int position(ContentDrawerView list, String title) {
        for (int i = 0; i < list.adapter.getCount(); i++) {
            if (title.equals(list.adapter.getItem(i).getTitle())) {
                return i;
            }
        }
        // -1 when no row has the title, which the removal check relies on.
        return -1;
    }

    private View row(ContentDrawerView list, String title) {
        // A null convertView makes the adapter build a new row each call, so the row shows the
        // item's current state rather than a recycled view.
        return list.adapter.getView(position(list, title), null, list.listView);
    }

    /** The row's visible button with the given text, or null. */
    private View button(View row, String text) {
        // A hidden TextView counts as absent, so a row whose Add button is gone yields null.
        if (row instanceof TextView && row.getVisibility() == View.VISIBLE && text.equals(((TextView) row).getText().toString())) {
            return row;
        }
        // Depth-first over the children in order; the first match wins.
        for (int i = 0; row instanceof ViewGroup && i < ((ViewGroup) row).getChildCount(); i++) {
            View found = button(((ViewGroup) row).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void browseAndFollowFromTheGuide() {
        assertEquals(FlipboardManager$LoginMessage.SUCCEEDED, signIn("ada@reader.example", "ada-reads-42"));
        drawer = Robolectric.buildActivity(ContentDrawerPhoneActivity.class).setup().get();
        ContentDrawerView topics = open("Topics");
        // The server's topic guide holds five rows.
        assertEquals(5, topics.adapter.getCount());
        // Ada follows technology: no Add on its row; food she does not follow
        assertNull(button(row(topics, "Technology"), "Add"));
        // This topic is not followed, so its row must offer Add.
        View add = button(row(topics, "Food"), "Add");
        add.performClick();
        add.performClick(); // a second tap finds the tag cleared and adds nothing twice
        waitFor("follow", new Condition() {
            public boolean holds() {
                Section s = manager().user.findSection("flipboard/topic%2Ffood");
                // The follow counts only once the local user has a followed section and the
                // server's stored state for uid 1001 names the topic.
                return s != null && s.isFollowed() && server().state().user("1001").stateData.toString().contains("topic%2Ffood");
            }
        });
        // A rebuilt row after the follow: Add is gone.
        assertNull(button(row(topics, "Food"), "Add"));

        // the Flipboard account lists Ada's magazines from the section list; one opens as a section
        drawer.flipper.popView();
        // The account's list is opened by its displayed title after popView returns to the top
        // level.
        ContentDrawerView flipboard = open("News Reader");
        open("Ada's Picks");
        // A magazine row starts an activity whose sid is the magazine's section id.
        assertEquals("flipboard/magazine%2Fada-picks", shadowOf(drawer).getNextStartedActivity().getStringExtra("sid"));
        // a service Ada has no account of opens its sign-in
        drawer.flipper.popView();
        open("Twitter");
        // The sign-in screen that opens names its service in the "service" extra.
        assertEquals("twitter", shadowOf(drawer).getNextStartedActivity().getStringExtra("service"));
    }

    @Test
    public void removeMagazineAndSignOut() {
        assertEquals(FlipboardManager$LoginMessage.SUCCEEDED, signIn("ben@reader.example", "ben-flips-7"));
        // Created before the drawer is built, so it appears among the user's magazines.
        Magazine magazine = createMagazine("Drawer Leftovers");
        drawer = Robolectric.buildActivity(ContentDrawerPhoneActivity.class).setup().get();
        ContentDrawerView magazines = open("My Magazines");
        assertEquals("Places I want to go.", magazines.adapter.getItem(position(magazines, "Ben's Trips")).getDescription());
        // Own magazines carry Remove, not Add.
        assertNull(button(row(magazines, "Drawer Leftovers"), "Add"));
        button(row(magazines, "Drawer Leftovers"), "Remove").performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Copied to a final local so the anonymous Condition can read it.
        final String target = magazine.magazineTarget;
        waitFor("destroyMagazine", new Condition() {
            public boolean holds() {
                return server().state().magazine(target) == null;
            }
        });
        // The row, the server's copy and the user's record must all be gone.
        assertEquals(-1, position(magazines, "Drawer Leftovers"));
        assertNull(manager().user.getMagazine(target));

        // signing out of Flipboard from its account list starts the app over as nobody
        drawer.flipper.popView();
        ContentDrawerView account = open("News Reader");
        // The account view's action button asks for sign-out, and the positive dialog button
        // confirms it.
        account.actionButton.performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor("sign out", new Condition() {
            public boolean holds() {
                return drawer.isFinishing();
            }
        });
        assertFalse(manager().user.hasUid());
        // Sign-out restarts the app by finishing the drawer and starting LaunchActivity.
        assertEquals(LaunchActivity.class.getName(), shadowOf(drawer).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void friendsAndFollowersAreProfiles() {
        assertEquals(FlipboardManager$LoginMessage.SUCCEEDED, signIn("ada@reader.example", "ada-reads-42"));
        final ContentDrawerView friends = list(GenericFragmentActivity.TYPE_FIND_FRIENDS);
        friends.listView.performItemClick(null, position(friends, "Ben Flipper"), 0);
        // A person's row opens that person's profile section, here user 1002.
        assertEquals("flipboard/user%2F1002", shadowOf((android.app.Activity) friends.getContext()).getNextStartedActivity().getStringExtra("sid"));
        // Ada's followers: people, never her magazines
        ContentDrawerView followers = list(GenericFragmentActivity.TYPE_FOLLOWERS);
        // Every follower row must be a user section, whatever magazines the user owns.
        for (int i = 0; i < followers.adapter.getCount(); i++) {
            assertTrue(((SectionListItem) followers.adapter.getItem(i)).remoteid.startsWith("flipboard/user%2F"));
        }
    }

    private ContentDrawerView list(int type) {
        GenericFragmentActivity activity = Robolectric.buildActivity(GenericFragmentActivity.class,
                GenericFragmentActivity.createIntent(app(), "People", type)).setup().get();
        // The fragment's root holds the list view as its first child.
        final ContentDrawerView list = (ContentDrawerView) ((ViewGroup) activity.fragment.getView()).getChildAt(0);
        waitFor("list " + type, new Condition() {
            public boolean holds() {
                // Done when rows have arrived or when the list reports it has no content, so an
                // empty list does not time out.
                return list.adapter.getCount() > 0 || !list.hasContent;
            }
        });
        return list;
    }

    private void clickDialog(int which) {
        // Idling the main looper lets the dialog show before it is fetched; the second idle runs
        // the work the button's click posted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
