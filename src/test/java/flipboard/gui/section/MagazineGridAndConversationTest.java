/*
 * Checks two screens that GenericFragmentActivity hosts: the magazine grid that is reached from a
 * user's profile section, and the magazine conversation screens. Each test signs up a new user
 * against the test server, creates the data it needs, and opens the screen with open(). It then
 * polls with waitFor until the asynchronous loads end, and only then asserts. The conversation
 * test adds a thread and one reply through post(). It then drives the thread list, the detail
 * fragment, the reply's overflow popup and the confirm dialog, and compares the server's comments
 * with the adapters. overflowButton finds the popup's trigger by scanning the action bar's
 * children.
 */
package flipboard.gui.section;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import flipboard.activities.GenericFragmentActivity;
import flipboard.app.AppTestBase;
import flipboard.app.R;
import flipboard.gui.FLCameleonImageView;
import flipboard.gui.FLDynamicGridView;
import flipboard.model.CommentaryResult$CommentType;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.Magazine;
import flipboard.service.FlipboardManager$LoginMessage;
import flipboard.service.Section;
import flipboard.service.ServiceReloginObserver;
import flipboard.service.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MagazineGridAndConversationTest extends AppTestBase {
    /**
     * setup() runs the full create, start and resume lifecycle, so the hosted fragment is attached
     * and its views are inflated before this returns. The type picks the fragment, and the one
     * extra carries the id that the fragment reads.
     */
    private GenericFragmentActivity open(int type, String key, String value) {
        return Robolectric.buildActivity(GenericFragmentActivity.class,
                GenericFragmentActivity.createIntent(app(), null, type).putExtra(key, value)).setup().get();
    }

    /** Posts a comment on a social id as the magazine conversation does; returns the comment's id. */
    private String post(String socialId, String text) {
        // A one-element array lets the anonymous observer hand the id back. It stays null until
        // notifySuccess runs, and the wait below polls for exactly that.
        final String[] id = new String[1];
        manager().replyBySocialId(CommentaryResult$CommentType.MAGAZINE_CONVERSATION_COMMENT, manager().user, socialId, text, new ServiceReloginObserver() {
            public void notifySuccess(FLObject result) {
                id[0] = result.getString("id");
            }

            // Failure and relogin are ignored, so a failed reply leaves the id null and the wait
            // for "reply" never holds.
            public void notifyFailure(String message) {
            }

            public void reloginToService(String service, String errorMessage) {
            }
        });
        // Blocks until the callback has delivered the id, so the caller can pass it straight on as
        // the social id of a later reply.
        waitFor("reply", new Condition() {
            public boolean holds() {
                return id[0] != null;
            }
        });
        return id[0];
    }

    @Test
    public void magazinesOfAProfile() {
        assertEquals(FlipboardManager$LoginMessage.SUCCEEDED, signUp("Grid Owner"));
        Magazine magazine = createMagazine("Grid Finds");
        User user = manager().user;
        // the owner's profile, read once as its section screen reads it
        final Section profile = new Section("flipboard/user%2F" + user.uid, "Grid Owner", "flipboard", null, false);
        user.addPendingSection(profile);
        profile.fetchNew(true, null, null);
        // The grid is opened only after fetchNew has filled the profile's sidebar groups, which
        // means its first response has arrived.
        waitFor("sidebar", new Condition() {
            public boolean holds() {
                return !profile.meta.sidebarGroups.isEmpty();
            }
        });
        GenericFragmentActivity screen = open(GenericFragmentActivity.TYPE_MAGAZINE_GRID, "sid", profile.tocSection.remoteid);
        FLDynamicGridView grid = (FLDynamicGridView) screen.findViewById(R.id.grid_view);
        // Only the magazine created above is expected, and at position 0.
        assertEquals(1, grid.adapter.getCount());
        assertEquals("Grid Finds", ((FeedItem) grid.adapter.getItem(0)).title);
        // Clicking position 0 starts an activity whose "sid" extra is that magazine's remote id.
        grid.performItemClick(null, 0, 0);
        assertEquals(magazine.remoteid, shadowOf(app()).getNextStartedActivity().getStringExtra("sid"));
    }

    @Test
    public void deleteOwnReplyInAThread() {
        assertEquals(FlipboardManager$LoginMessage.SUCCEEDED, signUp("Thread Starter"));
        Magazine magazine = createMagazine("Talk Finds");
        // The first post targets the magazine and so starts a thread. The second post uses the
        // returned thread id as its social id, so it becomes a reply inside that thread.
        final String thread = post(magazine.remoteid, "Where to next?");
        post(thread, "Lisbon");
        GenericFragmentActivity screen = open(GenericFragmentActivity.TYPE_MAGAZINE_CONVERSATIONS, "magazine_id", magazine.remoteid);
        final MagazineConversationThreadsFragment threads = (MagazineConversationThreadsFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // hasLoadingFooter stays on while the list loads, so its turning false marks the end of
        // the first load.
        waitFor("threads", new Condition() {
            public boolean holds() {
                return !threads.adapter.hasLoadingFooter;
            }
        });
        // One thread holding one reply, which is why the row's replies text reads "1 reply".
        assertEquals(1, threads.adapter.getCount());
        ViewGroup list = (ViewGroup) threads.getView();
        View row = threads.adapter.getView(0, null, list);
        assertEquals("1 reply", ((TextView) row.findViewById(R.id.replies_text_view)).getText().toString());
        row.performClick();
        // Idling the main looper runs the fragment transaction that the click posted; without it,
        // findFragmentByTag would return null.
        shadowOf(Looper.getMainLooper()).idle();
        final MagazineConversationThreadDetailFragment detail = (MagazineConversationThreadDetailFragment) screen.getSupportFragmentManager().findFragmentByTag("magazine_conversation_thread_detail");
        waitFor("replies", new Condition() {
            public boolean holds() {
                return detail.adapter.getCount() == 1 && !detail.adapter.hasLoadingFooter;
            }
        });
        View reply = detail.adapter.getView(0, null, list);
        // the time since comes without "ago" and the row adds it once
        String time = ((TextView) reply.findViewById(R.id.post_time_text_view)).getText().toString();
        assertTrue(time, time.matches("\\d+ min ago"));
        overflowButton(reply.findViewById(R.id.conversation_thread_comment_action_bar)).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup is driven through its shadow's listener. Item 0 is the entry that leads to the
        // confirm dialog, whose positive button then carries out the removal.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The reply must be gone both from the server's comments on the thread and from the detail
        // adapter.
        waitFor("replyRemove", new Condition() {
            public boolean holds() {
                return server().state().comments(thread).isEmpty() && detail.adapter.getCount() == 0;
            }
        });
        // The thread's own comment on the magazine is still there; only the reply was removed.
        assertEquals(1, server().state().comments(threads.adapter.socialId).size());

        // with the loading footer on, as the two screens switch it on while they load, it shows its loading row
        threads.adapter.hasLoadingFooter = true;
        detail.adapter.hasLoadingFooter = true;
        // With the flag on, the adapter's last position is taken to be the loading row. For the
        // detail list, which now has no replies, that is position 0.
        assertEquals(View.VISIBLE, threads.adapter.getView(threads.adapter.getCount() - 1, null, list).findViewById(R.id.loading_row).getVisibility());
        assertEquals(View.VISIBLE, detail.adapter.getView(detail.adapter.getCount() - 1, null, list).findViewById(R.id.loading_row).getVisibility());
    }

    /**
     * Scans from the last child backwards and returns the last FLCameleonImageView in the bar. If
     * there is none it fails the test with an AssertionError.
     */
    private static View overflowButton(View bar) {
        ViewGroup group = (ViewGroup) bar;
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            if (group.getChildAt(i) instanceof FLCameleonImageView) {
                return group.getChildAt(i);
            }
        }
        throw new AssertionError("no overflow button");
    }
}
