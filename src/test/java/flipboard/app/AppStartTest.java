package flipboard.app;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import flipboard.activities.FirstRunActivity;
import flipboard.activities.MainActivity;
import flipboard.gui.personal.TabPagerAdapter;
import flipboard.gui.section.SectionFragment;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$LoginMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppStartTest extends AppTestBase {
    @Test
    public void freshInstallGoesToFirstRun() {
        final FlipboardManager manager = manager();
        waitFor("config.json", new Condition() {
            public boolean holds() {
                return manager.getConfigSetting().UsageV2Host.startsWith(server().baseUrl());
            }
        });
        assertEquals(server().baseUrl() + "/v2/usage", manager.getConfigSetting().UsageV2Host);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        assertTrue(controller.get().isFinishing());
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(FirstRunActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void setUpUserSeesHomeTabs() {
        assertEquals(FlipboardManager$LoginMessage.SUCCEEDED, signIn("ada@reader.example", "ada-reads-42"));
        manager().finishFirstRun();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        final TabPagerAdapter tabs = (TabPagerAdapter) pager.getAdapter();
        waitFor("home tab", new Condition() {
            public boolean holds() {
                return tabs.getFragment(0) != null;
            }
        });
        assertEquals(4, tabs.getCount());
        assertEquals(0, pager.getCurrentItem());
        assertTrue(tabs.getFragment(0) instanceof SectionFragment);
        assertEquals("auth/flipboard/coverstories", activity.getCurrentSection().tocSection.remoteid);
    }
}
