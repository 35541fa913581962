/*
 * Signs up a new user, opens the science topic in SectionTabletActivity and flips its first post
 * twice. The first flip goes into the placeholder offered to a user with no magazines; the second
 * goes into a magazine made from the grid's create tile. Results are checked in the FlapServer's
 * state by resolving the magazines listed for the user's uid. The qualifiers fix the screen at 411
 * by 891 dp.
 */
package flipboard.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.fasterxml.jackson.databind.node.ObjectNode;

import flap.server.FlapState;
import flipboard.activities.GenericDialogFragmentActivity;
import flipboard.activities.SectionTabletActivity;
import flipboard.app.AppTestBase;
import flipboard.gui.section.item.PostItemView;
import flipboard.model.FeedItem;
import flipboard.model.Magazine;
import flipboard.service.Section;
import flipboard.util.SocialHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** J12: flip an item of a section into one of the user's magazines, or into one made on the way. */
@Config(qualifiers = "w411dp-h891dp")
public class FlipIntoMagazineTest extends AppTestBase {
    /**
     * Kept in a field so that openFlip and the anonymous conditions can reach it.
     */
    SectionTabletActivity activity;

    @Test
    public void flipIntoAMagazineOrANewOne() {
        signUp("Flip Reader");
        SocialHelper.openSection(new Section("flipboard/topic%2Fscience", "Science", "flipboard", null, false), app(), null);
        // openSection only starts an activity; the test builds it from the intent the app recorded
        // as the next one started.
        activity = Robolectric.buildActivity(SectionTabletActivity.class, shadowOf(app()).getNextStartedActivity()).setup().get();
        final List<PostItemView> items = new ArrayList<>();
        waitFor("an item", new Condition() {
            public boolean holds() {
                // shownViews appends to items on every poll. Once the list is non-empty,
                // items.get(0) is the first post view found in depth-first order.
                return !shownViews(activity.getWindow().getDecorView(), PostItemView.class, items).isEmpty();
            }
        });
        FeedItem item = items.get(0).getItem();

        // without magazines the user picks a placeholder, made on the server as the item is flipped
        final String uid = manager().user.uid;
        FLDynamicGridView grid = openFlip(items.get(0));
        // The first shown EditText of the flip overlay takes the comment, which must come back as
        // the text of referredByItems.
        shownViews(activity.getWindow().getDecorView(), EditText.class, new ArrayList<EditText>()).get(0).setText("Worth a look");
        // The placeholder tile carries the app's default magazine title string.
        pick(grid, app().getString(flipboard.app.R.string.tabletMagazineDefaultTitle));
        waitFor("the flip", new Condition() {
            public boolean holds() {
                List<FlapState.Magazine> magazines = magazinesOf(uid);
                // Exactly one magazine, with at least one item, must exist on the server: the
                // placeholder was created there and the item added to it.
                return magazines.size() == 1 && !magazines.get(0).items().isEmpty();
            }
        });
        ObjectNode flipped = magazinesOf(uid).get(0).items().get(0);
        // path yields a missing node instead of null, so an absent field makes the comparison fail
        // rather than throw.
        assertEquals(item.sourceURL, flipped.path("sourceURL").asText());
        assertEquals("Worth a look", flipped.path("referredByItems").path(0).path("text").asText());
        assertEquals(uid, flipped.path("referredByItems").path(0).path("userid").asText());
        // openFlip takes the first grid shown, so the old overlay must be gone before the next
        // flip opens.
        waitFor("the overlay to close", new Condition() {
            public boolean holds() {
                return shownViews(activity.getWindow().getDecorView(), FLDynamicGridView.class, new ArrayList<FLDynamicGridView>()).isEmpty();
            }
        });

        // into a new magazine made from the create tile; a magazine needs a title
        grid = openFlip(items.get(0));
        // Counts the Magazine tiles: one is expected, the magazine made by the first flip, with no
        // placeholder offered now.
        int magazines = 0;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            magazines += grid.getAdapter().getItem(i) instanceof Magazine ? 1 : 0;
        }
        assertEquals("the magazine made before, no placeholders", 1, magazines);
        // A null title picks the create tile, which starts a dialog activity instead of flipping.
        pick(grid, null);
        Intent create = shadowOf(activity).getNextStartedActivity();
        assertEquals(GenericDialogFragmentActivity.class.getName(), create.getComponent().getClassName());
        final GenericDialogFragmentActivity dialog = Robolectric.buildActivity(GenericDialogFragmentActivity.class, create).setup().get();
        List<FLEditText> fields = shownViews(dialog.getWindow().getDecorView(), FLEditText.class, new ArrayList<FLEditText>());
        FLButton done = shownViews(dialog.getWindow().getDecorView(), FLButton.class, new ArrayList<FLButton>()).get(0);
        // A tap with the title still empty must be refused, leaving the dialog open.
        done.performClick();
        assertFalse(dialog.isFinishing());
        final String title = "Science Bits";
        fields.get(0).setText(title);
        done.performClick();
        waitFor("the new magazine", new Condition() {
            public boolean holds() {
                return dialog.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        // The dialog's result is handed to the section activity by hand, so the grid can offer the
        // new magazine.
        shadowOf(activity).receiveResult(create, Activity.RESULT_OK, null);
        pick(grid, title);
        waitFor("the flip into the new magazine", new Condition() {
            public boolean holds() {
                // False until a magazine with this title exists on the server and holds an item.
                for (FlapState.Magazine m : magazinesOf(uid)) {
                    if (m.title.equals(title)) {
                        return !m.items().isEmpty();
                    }
                }
                return false;
            }
        });
    }

    List<FlapState.Magazine> magazinesOf(String uid) {
        List<FlapState.Magazine> list = new ArrayList<>();
        // The user's record lists magazine targets, each resolved to its magazine; the order
        // follows the server's list.
        for (String target : server().state().user(uid).magazines()) {
            list.add(server().state().magazine(target));
        }
        return list;
    }

    FLDynamicGridView openFlip(View itemView) {
        chooseFromItemMenu(itemView, "Flip");
        return shownViews(activity.getWindow().getDecorView(), FLDynamicGridView.class, new ArrayList<FLDynamicGridView>()).get(0);
    }

    /** Taps the grid's tile of the magazine with the title, or with none the create tile. */
    static void pick(FLDynamicGridView grid, String title) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object tile = grid.getAdapter().getItem(i);
            // A Magazine tile matches by exact title; a null title never matches one, since
            // equals(null) is false. Any other tile matches only when title is null and its
            // class's simple name ends with CreateNewMagazineTile.
            if (tile instanceof Magazine ? ((Magazine) tile).title.equals(title) : title == null && tile.getClass().getSimpleName().endsWith("CreateNewMagazineTile")) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        // Fails when no tile matches, for example when a title is not offered.
        throw new AssertionError("no tile " + title);
    }
}
