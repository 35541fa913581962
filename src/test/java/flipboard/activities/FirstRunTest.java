/*
 * Walks the first-run and topic-picker screens by clicking real views, then checks where each flow
 * leads and what the user follows. A new user picks categories and goes through account creation,
 * whose result is handed back to FirstRunActivity by hand, then lands on LaunchActivity. A
 * signed-in user skips the account step, and the standalone picker refuses fewer than three topics
 * before it opens account creation. startFirstRun reproduces the launcher path through
 * MainActivity, pickTopics taps named topics, assertFollowed waits for the server's stored state
 * to mention each section, and find searches a view tree by type, visibility and text.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import flipboard.abtest.testcase.BundledHomeFeedDialogExperiment;
import flipboard.app.AppTestBase;
import flipboard.app.R;
import flipboard.gui.firstrun.SelectCategoriesGrid;
import flipboard.service.FlipboardManager$LoginMessage;
import flipboard.service.Section;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FirstRunTest extends AppTestBase {
    @Test
    public void newUserPicksTopicsCreatesAccountAndGetsHome() {
        final FirstRunActivity firstRun = startFirstRun();
        firstRun.findViewById(R.id.cover_view_get_started_button).performClick();
        // With null text, find returns the first visible SelectCategoriesGrid in a depth-first
        // walk of the window.
        final SelectCategoriesGrid grid = find(firstRun.getWindow().getDecorView(), SelectCategoriesGrid.class, null);
        // The taps below go by tile position, so the test waits for exactly five tiles first.
        waitFor("tiles", new Condition() {
            public boolean holds() {
                return grid.getChildCount() == 5;
            }
        });
        // The done button is found by its visible label rather than by an id.
        View done = find(firstRun.getWindow().getDecorView(), TextView.class, firstRun.getString(R.string.done_button));
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        // Done is still disabled after the first two tiles; only after the third tile is it
        // tapped.
        assertFalse("nothing picked: done disabled", done.isEnabled());
        grid.getChildAt(2).performClick();
        done.performClick();

        // Done starts CreateAccountActivity for a result; its intent is kept so the result can be
        // matched to it below.
        Intent createIntent = shadowOf(firstRun).getNextStartedActivityForResult().intent;
        final CreateAccountActivity create = Robolectric.buildActivity(CreateAccountActivity.class, createIntent).setup().get();
        create.nameField.setText("New Comer");
        // nanoTime gives each run a different address.
        create.emailField.setText("newcomer" + System.nanoTime() + "@reader.example");
        create.passwordField.setText("first-run-1");
        create.createButton.performClick();
        // CreateAccountActivity finishing is taken as the sign that the account request has
        // completed.
        waitFor("account", new Condition() {
            public boolean holds() {
                return create.isFinishing();
            }
        });
        // The result that create set is delivered to firstRun by hand, paired with the intent it
        // was started from.
        shadowOf(firstRun).receiveResult(createIntent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        waitFor("TOC built", new Condition() {
            public boolean holds() {
                return firstRun.isFinishing();
            }
        });
        assertEquals(LaunchActivity.class.getName(), shadowOf(firstRun).getNextStartedActivity().getComponent().getClassName());
        // The flag is read with a default of true, so this fails unless the flow stored false.
        assertFalse(manager().sharedPreferences.getBoolean("do_first_launch", true));
        assertFollowed("flipboard/topic%2Ftravel");
    }

    @Test
    public void signedInUserPicksTopicsAndGoesHome() {
        // Signing up first means FirstRunActivity sees a signed-in user, so picking ends the flow
        // with no account screen.
        assertEquals(FlipboardManager$LoginMessage.SUCCEEDED, signUp("Pat Picker"));
        FirstRunActivity firstRun = startFirstRun();
        firstRun.findViewById(R.id.cover_view_get_started_button).performClick();
        pickTopics(firstRun, "TECHNOLOGY", "FOOD", "SPORTS");
        // No wait comes before this check, so the activity must already be finishing right after
        // done is tapped.
        assertTrue(firstRun.isFinishing());
        assertEquals(LaunchActivity.class.getName(), shadowOf(firstRun).getNextStartedActivity().getComponent().getClassName());
        assertFalse(manager().sharedPreferences.getBoolean("do_first_launch", true));
        assertFollowed("flipboard/topic%2Ftechnology", "flipboard/topic%2Ffood", "flipboard/topic%2Fsports");
    }

    @Test
    public void topicPickerAsksForTheMinimumThenForAnAccount() {
        BundledHomeFeedDialogExperiment.setInTopicPickerFlow(true);
        GenericFragmentActivity picker = Robolectric.buildActivity(GenericFragmentActivity.class,
                GenericFragmentActivity.createIntent(app(), null, GenericFragmentActivity.TYPE_TOPIC_PICKER)).setup().get();
        // One topic is below the minimum of three, so done shows a toast and keeps the screen
        // open.
        pickTopics(picker, "TECHNOLOGY");
        assertEquals("Pick at least 3 topics", find(ShadowToast.getLatestToast().getView(), TextView.class, null).getText().toString());
        assertFalse(picker.isFinishing());

        // The earlier TECHNOLOGY pick is kept, so two more make three and done now closes the
        // picker.
        pickTopics(picker, "SCIENCE", "TRAVEL");
        assertTrue(picker.isFinishing());
        assertEquals(CreateAccountActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
        // Gathers the remote ids of the local user's sections; containsAll lets other sections be
        // present besides these three.
        List<String> followed = new ArrayList<>();
        for (Section section : manager().user.sections) {
            followed.add(section.tocSection.remoteid);
        }
        assertTrue(followed.toString(), followed.containsAll(Arrays.asList(
                "flipboard/topic%2Ftechnology", "flipboard/topic%2Fscience", "flipboard/topic%2Ftravel")));
    }

    /** The launcher starts MainActivity, which sends a user whose first run is due to FirstRunActivity. */
    private static FirstRunActivity startFirstRun() {
        // Only create is run on MainActivity; the intent it starts is what builds
        // FirstRunActivity.
        Activity main = Robolectric.buildActivity(MainActivity.class).create().get();
        return Robolectric.buildActivity(FirstRunActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Taps the topics in the picker's cloud, then its done button. */
    private void pickTopics(Activity activity, String... topics) {
        final View cloud = activity.findViewById(R.id.category_picker_cloud);
        waitFor("topics", new Condition() {
            public boolean holds() {
                return ((ViewGroup) cloud).getChildCount() > 0;
            }
        });
        // Each topic is matched by its exact visible text; a topic with no match makes find return
        // null and the click throw a NullPointerException.
        for (String topic : topics) {
            find(cloud, TextView.class, topic).performClick();
        }
        activity.findViewById(R.id.button_done).performClick();
    }

    /** The user follows the sections, and once its state is synced, so does the server. */
    private void assertFollowed(final String... remoteids) {
        // The uid is read once, before waiting, so every check looks up the user signed in at this
        // point.
        final String uid = manager().user.uid;
        waitFor("state on the server", new Condition() {
            public boolean holds() {
                // The state is compared as text, so an id counts as followed if it appears
                // anywhere in it; null state counts as not yet synced.
                Object state = server().state().user(uid).stateData;
                for (String remoteid : remoteids) {
                    if (state == null || !state.toString().contains(remoteid)) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /**
     * Depth-first search for the first visible view of the type whose text equals text, or any
     * such view when text is null; it returns null if none matches. When text is given the
     * candidate is cast to TextView, so type must be a TextView kind then. Only the match itself
     * is checked for visibility, so children of hidden groups are still searched.
     */
    static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE
                && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
