/*
 * Opens MainActivity for a signed-in user whose first run is marked finished and checks its home
 * tabs. The first test checks which fragment each tab holds and switches tabs by tapping and by
 * new intents carrying key_start_tab and key_search_text. It also checks that back first returns
 * to tab 0 and only then finishes. The second taps another tab before the home feed is done, then
 * returns to tab 0 and checks that each built page's action bar still shows its last child.
 */
package flipboard.activities;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import flipboard.app.AppTestBase;
import flipboard.app.R;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.flipping.FlipTransitionViews;
import flipboard.gui.personal.NotificationsFragment;
import flipboard.gui.personal.TocGridFragment;
import flipboard.gui.section.SectionFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HomeTabsTest extends AppTestBase {
    @Test
    public void tabsOpenFromTapsAndIntentsAndBackReturnsHome() {
        signIn("ada@reader.example", "ada-reads-42");
        // With the first run marked finished, MainActivity shows its tabs rather than starting the
        // first-run flow.
        manager().finishFirstRun();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        assertTrue(activity.tabAdapter.getFragment(0) instanceof SectionFragment);
        assertEquals("auth/flipboard/coverstories", activity.getCurrentSection().tocSection.remoteid);
        assertTrue(activity.tabAdapter.getFragment(1) instanceof TocGridFragment);
        assertTrue(activity.tabAdapter.getFragment(3) instanceof NotificationsFragment);
        assertTrue(activity.welcomeShown);

        activity.tabLayout.getTabView(1).performClick();
        assertEquals(1, activity.pager.getCurrentItem());
        // Back from another tab returns to tab 0 instead of leaving.
        activity.onBackPressed();
        assertEquals(0, activity.pager.getCurrentItem());

        // newIntent goes to the already-created activity, which moves to tab 2 and uses the search
        // text.
        controller.newIntent(new Intent(activity, MainActivity.class).putExtra("key_start_tab", 2).putExtra("key_search_text", "science"));
        assertEquals(2, activity.pager.getCurrentItem());
        // The results list is reached by position, as child 1 of the first child of the tab-2
        // fragment's root; a change to that layout breaks these casts.
        final ListView results = (ListView) ((ViewGroup) ((ViewGroup) activity.tabAdapter.getFragment(2).getView()).getChildAt(0)).getChildAt(1);
        waitFor("search results", new Condition() {
            public boolean holds() {
                return results.getCount() > 1;
            }
        });
        // A start tab of -1 leaves the pager on the tab it is already on.
        controller.newIntent(new Intent(activity, MainActivity.class).putExtra("key_start_tab", -1));
        assertEquals(2, activity.pager.getCurrentItem());
        // From tab 2 the first back goes to tab 0, and only the second back finishes the activity.
        activity.onBackPressed();
        assertEquals(0, activity.pager.getCurrentItem());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homePagesBuiltWhileMyNewsShowsKeepTheirMenu() {
        signIn("ada@reader.example", "ada-reads-42");
        manager().finishFirstRun();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final SectionFragment home = (SectionFragment) activity.tabAdapter.getFragment(0);
        // the fragment's pages, in the frame the fragment manager wraps them in
        final FlipTransitionViews pages = (FlipTransitionViews) ((ViewGroup) home.getView()).getChildAt(0);
        // My News is tapped before the home feed has loaded
        activity.tabLayout.getTabView(1).performClick();
        // Tab 1 is still showing while the home section finishes loading and builds more than two
        // pages.
        waitFor("the home pages", new Condition() {
            public boolean holds() {
                return !activity.getCurrentSection().inProgress.get() && pages.getNumberOfPages() > 2;
            }
        });
        // Returning to tab 0 shows the pages that were built while it was hidden.
        activity.tabLayout.getTabView(0).performClick();
        int bars = 0;
        // Counts pages that have an action bar and checks each bar's last child is visible; at
        // least two bars are required, so the first page alone cannot pass.
        for (int i = 0; i < pages.getChildCount(); i++) {
            FLActionBar bar = (FLActionBar) pages.getChildAt(i).findViewById(R.id.fl_action_bar);
            if (bar != null) {
                bars++;
                assertEquals(View.VISIBLE, bar.getChildAt(bar.getChildCount() - 1).getVisibility());
            }
        }
        assertTrue(bars > 1);
    }
}
