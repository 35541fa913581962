/*
 * Exercises the compose, refresh and edit entries in a magazine section's action bar overflow.
 * After signing up, the test creates a magazine and opens it as a pending section. It waits until
 * the bar exists and the section's magazineTarget is set. Each step picks an entry by its title
 * through tap(), fills in the form of the activity that the entry starts, and then checks the
 * server state and the section.
 */
package flipboard.gui.section;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import flipboard.activities.ComposeActivity;
import flipboard.activities.EditMagazineActivity;
import flipboard.activities.SectionTabletActivity;
import flipboard.app.AppTestBase;
import flipboard.app.R;
import flipboard.gui.FLButton;
import flipboard.gui.FLEditText;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.model.Magazine;
import flipboard.service.FlipboardManager$LoginMessage;
import flipboard.service.Section;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SectionMenuTest extends AppTestBase {
    @Test
    public void overflowWritesIntoOwnMagazineAndRefreshShowsThePost() {
        assertEquals(FlipboardManager$LoginMessage.SUCCEEDED, signUp("Menu Reader"));
        Magazine magazine = createMagazine("Menu Notes");
        // The section is built from the magazine's remote id and added as pending, so the screen
        // can find it from the section's intent.
        final Section section = new Section(magazine.remoteid, magazine.title, "flipboard", null, false);
        manager().user.addPendingSection(section);
        SectionTabletActivity activity = Robolectric.buildActivity(SectionTabletActivity.class, section.getIntent(app(), null)).setup().get();
        final SectionFragment fragment = (SectionFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Both the fragment's bar and the section's magazineTarget must be set before any menu
        // entry is used.
        waitFor("the magazine", () -> fragment.getActionBar() != null && section.tocSection.magazineTarget != null);

        // the magazine's own screen to write in opens from the bar; the post reaches the server
        tap(fragment.getActionBar(), R.string.compose);
        Intent compose = shadowOf(activity).getNextStartedActivity();
        assertEquals(ComposeActivity.class.getName(), compose.getComponent().getClassName());
        final ComposeActivity composer = Robolectric.buildActivity(ComposeActivity.class, compose).setup().get();
        View form = composer.getWindow().getDecorView();
        // The first shown edit text is the post text, and the first shown button sends it.
        shownViews(form, FLEditText.class, new ArrayList<FLEditText>()).get(0).setText("Notes from the bar");
        shownViews(form, FLButton.class, new ArrayList<FLButton>()).get(0).performClick();
        waitFor("the post", () -> composer.isFinishing());
        // The server's copy of the magazine now holds exactly the one post.
        assertEquals(1, server().state().magazine(magazine.magazineTarget).items().size());

        // refresh fetches the magazine again and its page shows the post
        tap(fragment.getActionBar(), R.string.widget_refresh);
        final SectionTabletView flipper = (SectionTabletView) fragment.getFlipTransitionViews();
        // Done once no fetch is in progress, the section holds one item, and page 0 shows that
        // item.
        waitFor("the post on the page", () -> !section.inProgress.get() && section.getItems().size() == 1
                && SectionReaderTest.ids(flipper, 0).contains(section.getItems().get(0).id));
        assertEquals("Notes from the bar", section.getItems().get(0).text);

        // the magazine's new title is the section's as soon as the edit is saved
        tap(fragment.getActionBar(), R.string.edit);
        final EditMagazineActivity editor = Robolectric.buildActivity(EditMagazineActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        form = editor.getWindow().getDecorView();
        shownViews(form, FLEditText.class, new ArrayList<FLEditText>()).get(0).setText("Bar Notes");
        shownViews(form, FLButton.class, new ArrayList<FLButton>()).get(0).performClick();
        waitFor("the edit", () -> editor.isFinishing());
        assertEquals("Bar Notes", server().state().magazine(magazine.magazineTarget).title);
        // The section's display title takes the new title with no fetch in between.
        assertEquals("Bar Notes", section.getDisplayTitle());
    }

    /** Opens the bar's overflow and picks the entry of that title, as a user taps them. */
    private void tap(FLActionBar bar, int title) {
        // The overflow is taken as the bar's last child, and it must be shown for the tap to
        // count.
        View overflow = bar.getChildAt(bar.getChildCount() - 1);
        assertTrue(overflow.isShown());
        overflow.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // Titles are compared with the resource string, and the first match wins. If nothing
            // matches, the test fails with an error naming the title.
            if (menu.getItem(i).getTitle().toString().equals(app().getString(title))) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(i));
                return;
            }
        }
        throw new AssertionError("no " + app().getString(title) + " in the overflow");
    }
}
