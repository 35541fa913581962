/*
 * Covers client-side experiment bucketing and the comeback notification of the home-feed
 * onboarding group. It drives activities and alarms with Robolectric. It also checks that
 * server-sent experiments are saved to prefs and reloaded by a new manager.
 */
package flipboard.abtest;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import flipboard.abtest.testcase.BundledHomeFeedOnboarding;
import flipboard.activities.AboutActivity;
import flipboard.activities.FirstRunActivity;
import flipboard.activities.LaunchActivity;
import flipboard.activities.MainActivity;
import flipboard.app.AppTestBase;
import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$LoginMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExperimentsTest extends AppTestBase {
    /**
     * A user falls in the same group every time (recorded once); a new user of the home-feed group
     * is taken past the first run into the home feed, and on leaving the app during that first
     * launch gets the comeback notification an hour later.
     */
    @Test
    public void bucketsAreStableAndTheComebackNotificationFollowsLeaving() throws Exception {
        FlipboardManager manager = manager();
        // A user id in buckets 1 to 10 of experiment 76 is not eligible; one in 11 to 20 is.
        manager.userId = userInBuckets(76, 1, 10);
        assertFalse(BundledHomeFeedOnboarding.isEligibleForHomeFeed());
        manager.userId = userInBuckets(76, 11, 20);
        assertTrue(BundledHomeFeedOnboarding.isEligibleForHomeFeed());
        // Asking again for the same user gives the same answer and records no further entry.
        assertTrue(BundledHomeFeedOnboarding.isEligibleForHomeFeed());
        // One entry per distinct user checked: the two users above were placed in groups 1 and 2.
        assertEquals("76_1,76_2", manager.prefs.getString("experiments_from_client", null));

        // a fresh install of that group goes from the launcher past the first run into the home feed
        Intent firstRun = shadowOf(Robolectric.buildActivity(MainActivity.class).create().get()).getNextStartedActivity();
        FirstRunActivity skipped = Robolectric.buildActivity(FirstRunActivity.class, firstRun).create().get();
        // The eligible user's first-run activity finishes at once and starts the launch activity
        // instead.
        assertTrue(skipped.isFinishing());
        assertEquals(LaunchActivity.class.getName(), shadowOf(skipped).getNextStartedActivity().getComponent().getClassName());
        assertTrue(BundledHomeFeedOnboarding.isFirstLaunch());
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        // No alarm exists until an activity of the first launch is left.
        assertNull(alarms.getNextScheduledAlarm());
        about.pause().stop();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // Allows a minute of slack so a one-hour alarm passes however long the test took to get
        // here.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 59 * 60 * 1000);

        // an hour later, offline (the picture is not fetched)
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        // The alarm is fired by hand instead of waiting an hour.
        alarm.operation.send();
        final NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is built asynchronously, so the test polls until one is posted.
        waitFor("comeback notification", () -> shadowOf(notifications).size() == 1);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(app().getString(R.string.comeback_notification_title), shadowOf(shown).getContentTitle());
    }

    /** Experiments of the signed-in user's server answer are stored and loaded again at the next start. */
    @Test
    public void serverExperimentsAreSavedAndLoadedAtStart() {
        assertEquals(FlipboardManager$LoginMessage.SUCCEEDED, signIn("ben@reader.example", "ben-flips-7"));
        // Server experiments are stored as JSON keyed by experiment id, each with its group.
        assertEquals("{\"90\":{\"group\":\"3\"}}", manager().prefs.getString("experiments_from_server", null));
        endManager();
        // The cached static value is cleared so the new manager has to read the stored JSON back.
        forget(Experiments.class, "serverExperiments");
        new FlipboardManager(app());
        // Loaded experiments read as id_group, comma-separated.
        assertEquals("90_3", Experiments.getAllExperiments());
    }

    /**
     * Tries user0, user1 and onward, and returns the first id that PseudoRandom places in the
     * given bucket range out of 100.
     */
    private static String userInBuckets(int experiment, int lower, int upper) {
        for (int i = 0; ; i++) {
            if (PseudoRandom.isInBucket(experiment, "user" + i, 100, lower, upper)) {
                return "user" + i;
            }
        }
    }
}
