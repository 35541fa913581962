/*
 * Checks that a fresh install sends MainActivity straight to the first-run screen. Waiting until
 * UsageV2Host starts with the local FlapServer's URL makes sure the config from that server is in
 * place before the activity is built.
 */
package flipboard.app;

import android.content.Intent;

import flipboard.activities.FirstRunActivity;
import flipboard.activities.MainActivity;
import flipboard.service.FlipboardManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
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

        // Only create() runs: the activity is expected to finish during creation and to have
        // started FirstRunActivity as the next activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        assertTrue(controller.get().isFinishing());
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(FirstRunActivity.class.getName(), next.getComponent().getClassName());
    }
}
