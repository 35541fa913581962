package flipboard.activities;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import flipboard.app.AppTestBase;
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
        activity.onBackPressed();
        assertEquals(0, activity.pager.getCurrentItem());

        controller.newIntent(new Intent(activity, MainActivity.class).putExtra("key_start_tab", 2).putExtra("key_search_text", "science"));
        assertEquals(2, activity.pager.getCurrentItem());
        final ListView results = (ListView) ((ViewGroup) ((ViewGroup) activity.tabAdapter.getFragment(2).getView()).getChildAt(0)).getChildAt(1);
        waitFor("search results", new Condition() {
            public boolean holds() {
                return results.getCount() > 1;
            }
        });
        controller.newIntent(new Intent(activity, MainActivity.class).putExtra("key_start_tab", -1));
        assertEquals(2, activity.pager.getCurrentItem());
        activity.onBackPressed();
        assertEquals(0, activity.pager.getCurrentItem());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
