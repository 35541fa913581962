/*
 * Signs in with an account from the server's data, opens the sports topic and flips pages until a
 * card with a follow button shows. It then follows the food section and unfollows it, first
 * cancelling and then confirming the prompt. Each change is checked in the app's user sections and
 * in the server's saved state, read from the tocSections of user "1001".
 */
package flipboard.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import flipboard.activities.SectionTabletActivity;
import flipboard.app.AppTestBase;
import flipboard.gui.section.SectionTabletView;
import flipboard.service.Section;
import flipboard.util.SocialHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13: follow a section from its card in a feed, and unfollow it after confirming. */
@Config(qualifiers = "w411dp-h891dp")
public class FollowSectionTest extends AppTestBase {
    /**
     * The test takes the first FollowButton it finds to be the one for this section.
     */
    static final String FOOD = "flipboard/topic%2Ffood";

    @Test
    public void followAndUnfollowAfterConfirming() {
        signIn("ada@reader.example", "ada-reads-42");
        SocialHelper.openSection(new Section("flipboard/topic%2Fsports", "Sports", "flipboard", null, false), app(), null);
        final SectionTabletActivity activity = Robolectric.buildActivity(SectionTabletActivity.class,
                shadowOf(app()).getNextStartedActivity()).setup().get();
        final List<FollowButton> buttons = new ArrayList<>();
        waitFor("the Food card's follow button", new Condition() {
            public boolean holds() {
                // Each poll that finds no shown button flips to the next page and returns false.
                // The next poll checks the new page after the looper has run.
                if (shownViews(activity.getWindow().getDecorView(), FollowButton.class, buttons).isEmpty()) {
                    shownViews(activity.getWindow().getDecorView(), SectionTabletView.class, new ArrayList<SectionTabletView>()).get(0).flipToNext();
                    return false;
                }
                return true;
            }
        });
        FollowButton button = buttons.get(0);
        assertTrue(button.followTextView.isShown());

        button.followTextView.performClick();
        // The app's user holds the section right after the tap, before the server has it.
        assertNotNull(manager().user.findSection(FOOD));
        waitFor("food in the saved sections", new Condition() {
            public boolean holds() {
                return serverFollows(FOOD);
            }
        });
        // Idling applies the button's switch from the follow text to the icon.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(button.followIconView.isShown());

        // unfollowing asks first; cancel keeps the section
        button.followIconView.performClick();
        confirm(DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(manager().user.findSection(FOOD));
        button.followIconView.performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        waitFor("food out of the saved sections", new Condition() {
            public boolean holds() {
                return !serverFollows(FOOD);
            }
        });
        assertNull(manager().user.findSection(FOOD));
        assertTrue(button.followTextView.isShown());
    }

    boolean serverFollows(String remoteid) {
        // Serialises the tocSections JSON and looks for the id inside quotes, so a longer id that
        // merely contains it doesn't count.
        return String.valueOf(server().state().user("1001").stateData.path("tocSections")).contains("\"" + remoteid + "\"");
    }

    /**
     * Drains the looper so the prompt shows, clicks the button given by which, then drains again
     * so whatever the click posted runs.
     */
    static void confirm(int which) {
        shadowOf(Looper.getMainLooper()).idle();
        // The cast expects the latest dialog to be an AlertDialog; any other dialog throws
        // ClassCastException.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
