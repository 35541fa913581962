/*
 * Drives the scrolling profile fragment of ProfileActivity. With a signed-up user it covers the
 * grid of the user's magazines, the header's metric bar, drag-to-reorder sending the new order to
 * the server, and creating a magazine from the create tile. It also covers recreating the activity
 * and, with no account, the sign-in prompts. open() builds a new activity on every call, so
 * reopening shows state read afresh.
 */
package flipboard.gui.section;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import flipboard.activities.CreateAccountActivity;
import flipboard.activities.GenericDialogFragmentActivity;
import flipboard.activities.GenericFragmentActivity;
import flipboard.activities.LoginActivity;
import flipboard.activities.ProfileActivity;
import flipboard.app.AppTestBase;
import flipboard.app.R;
import flipboard.gui.FLButton;
import flipboard.gui.FLDynamicGridView;
import flipboard.gui.FLEditText;
import flipboard.gui.MetricBar;
import flipboard.model.Magazine;
import flipboard.service.FlipboardManager$LoginMessage;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTestBase {
    /**
     * The fragment is looked up by the tag "PROFILE" once setup has run the whole lifecycle.
     */
    private ProfileFragmentScrolling open() {
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        return (ProfileFragmentScrolling) activity.getSupportFragmentManager().findFragmentByTag("PROFILE");
    }

    @Test
    public void ownMagazinesMetricsAndReorder() {
        assertEquals(FlipboardManager$LoginMessage.SUCCEEDED, signUp("Pro File"));
        Magazine first = createMagazine("First Picks");
        Magazine second = createMagazine("Second Picks");
        ProfileFragmentScrolling profile = open();
        final FLDynamicGridView grid = profile.gridComponent.gridView;
        // header row (header and filler), the two magazines, the create tile
        assertEquals(5, grid.adapter.getCount());
        // Magazines follow the header and filler in the order they were created, starting at
        // position 2.
        assertEquals("First Picks", ((Magazine) grid.adapter.getItem(2)).title);
        assertEquals("Second Picks", ((Magazine) grid.adapter.getItem(3)).title);

        // The metric bar is taken as the header's child at index 3, so a change to the header
        // layout breaks this lookup.
        final MetricBar metrics = (MetricBar) profile.headerView.getChildAt(3);
        // Metrics arrive asynchronously, and the "follower" key being present marks that they have
        // loaded.
        waitFor("metrics", new Condition() {
            public boolean holds() {
                return metrics.itemHolders.containsKey("follower");
            }
        });
        View magazineCount = metrics.getChildAt(0);
        // The first metric is the magazine count, 2 for the two magazines created.
        assertEquals("2", ((android.widget.TextView) magazineCount.findViewById(R.id.metric_value)).getText().toString());
        // the followers metric opens the list of followers
        metrics.getChildAt(1).performClick();
        assertEquals(GenericFragmentActivity.TYPE_FOLLOWERS, shadowOf(app()).getNextStartedActivity().getIntExtra("fragment_type", -1));

        // the create tile stays put; the first magazine dropped on the second goes after it
        assertFalse(grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(4), 4, 0));
        // A long press on position 2, the first magazine, starts the drag. The move and up events
        // land 5 pixels inside the tile at position 3, which drops it on the second magazine.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(2), 2, 0);
        View to = grid.getChildAt(3);
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, to.getLeft() + 5, to.getTop() + 5, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, to.getLeft() + 5, to.getTop() + 5, 0));
        final String uid = manager().user.uid;
        // The expected server order is compared as a list string: second, then first.
        final String expected = Arrays.asList(second.magazineTarget, first.magazineTarget).toString();
        waitFor("moveMagazineAfterMagazine", new Condition() {
            public boolean holds() {
                return server().state().user(uid).magazines().toString().equals(expected);
            }
        });
    }

    @Test
    public void aMagazineMadeFromTheCreateTileCanBeMoved() {
        signUp("New Maker");
        FLDynamicGridView grid = open().gridComponent.gridView;
        // header row (header and filler), the create tile
        grid.performItemClick(grid.getChildAt(2), 2, 0);
        final GenericDialogFragmentActivity dialog = Robolectric.buildActivity(GenericDialogFragmentActivity.class,
                shadowOf(app()).getNextStartedActivity()).setup().get();
        // The first shown FLEditText takes the title, and the first shown FLButton submits it.
        shownViews(dialog.getWindow().getDecorView(), FLEditText.class, new ArrayList<FLEditText>()).get(0).setText("Made Here");
        shownViews(dialog.getWindow().getDecorView(), FLButton.class, new ArrayList<FLButton>()).get(0).performClick();
        // The dialog finishing marks that the create request has completed.
        waitFor("the new magazine", new Condition() {
            public boolean holds() {
                return dialog.isFinishing();
            }
        });
        // Reopening the profile rebuilds the grid. The new magazine sits at position 2, and its
        // long press returns true, so unlike the create tile it can be dragged.
        grid = open().gridComponent.gridView;
        assertEquals("Made Here", ((Magazine) grid.adapter.getItem(2)).title);
        assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(2), 2, 0));
    }

    @Test
    public void aRecreatedProfileScreenHoldsOneProfile() {
        signUp("Pro File");
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        // recreate() destroys the activity and builds it again with its saved fragments. Counting
        // ProfileFragmentScrolling instances afterwards checks that exactly one is left.
        controller.recreate();
        int profiles = 0;
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            profiles += fragment instanceof ProfileFragmentScrolling ? 1 : 0;
        }
        assertEquals(1, profiles);
    }

    @Test
    public void noAccountIsAskedToSignIn() {
        // With no sign-up, the profile view shows the login prompt buttons.
        ProfileFragmentScrolling profile = open();
        profile.getView().findViewById(R.id.login_prompt_create_account).performClick();
        assertEquals(CreateAccountActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // Idling the main looper runs any work the first click posted before the second click.
        shadowOf(Looper.getMainLooper()).idle();
        profile.getView().findViewById(R.id.login_prompt_sign_in).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }
}
