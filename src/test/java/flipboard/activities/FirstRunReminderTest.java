/*
 * Drives a fresh install into the first-run screen and out again without an account, then moves
 * the main looper's clock forward to check the reminder notifications that alarms raise.
 * leaveFirstRun makes alarms go off on their own and waits for the config settings. It then lets
 * MainActivity start FirstRunActivity, takes that activity through its whole lifecycle, and
 * returns the notification shadow once a reminder alarm is scheduled. later advances time, then
 * waits until no wake lock is held, so work an alarm started has ended before a test looks at
 * notifications. One test checks the reminder's text, where a tap on it leads, and that signing in
 * stops the next one; the other checks a survey notification that is still up after 30 minutes and
 * gone by 32.
 */
package flipboard.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import flipboard.app.AppTestBase;
import flipboard.service.FlipboardManager$LoginMessage;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FirstRunReminderTest extends AppTestBase {
    @Test
    @Config(qualifiers = "en-rGB")
    public void newUserWhoLeftIsReminded() {
        ShadowNotificationManager notifications = leaveFirstRun();
        later(Duration.ofDays(1));
        Notification reminder = waitForNotification(notifications, 4);
        assertEquals("Pick your favorite categories", shadowOf(reminder).getContentText());
        // getSavedIntent gives the Intent wrapped in the reminder's PendingIntent, so the test can
        // check what a tap on it opens.
        Intent open = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(LaunchActivity.class.getName(), open.getComponent().getClassName());
        // The extra is read with a default of false, so this only passes if the reminder set it to
        // true.
        assertTrue(open.getBooleanExtra("extra_submit_reminder_notification_usage", false));

        // once the user has an account, the next reminder is not shown
        ((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(4);
        // The first reminder has just been cancelled, so the null check below can only pass if no
        // new notification with id 4 is posted after signing in.
        assertEquals(FlipboardManager$LoginMessage.SUCCEEDED, signIn("ben@reader.example", "ben-flips-7"));
        later(Duration.ofDays(4));
        assertNull(notifications.getNotification(4));
    }

    @Test
    public void usUserGetsTheSurveyForHalfAnHour() {
        ShadowNotificationManager notifications = leaveFirstRun();
        // One minute is enough for the survey, notification id 5, to be posted.
        later(Duration.ofMinutes(1));
        assertEquals("News Reader survey", shadowOf(waitForNotification(notifications, 5)).getContentTitle());
        // At 30 minutes in total the survey is still the only notification shown; at 32 it has
        // been removed.
        later(Duration.ofMinutes(29));
        assertEquals(1, notifications.getAllNotifications().size());
        later(Duration.ofMinutes(2));
        assertNull(notifications.getNotification(5));
    }

    /** A fresh install starts the first run and the user leaves it without an account; alarms go off as time passes. */
    private ShadowNotificationManager leaveFirstRun() {
        // With auto-scheduling on, scheduled alarms go off as the main looper's clock passes their
        // time, which later relies on.
        ShadowAlarmManager.setAutoSchedule(true);
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        waitFor("config.json", new Condition() {
            public boolean holds() {
                return manager().isConfigSettingsLoaded();
            }
        });
        Activity main = Robolectric.buildActivity(MainActivity.class).create().get();
        // The intent MainActivity started builds FirstRunActivity, which is then paused, stopped
        // and destroyed with no account made.
        Robolectric.buildActivity(FirstRunActivity.class, shadowOf(main).getNextStartedActivity()).setup().pause().stop().destroy();
        // Returning only once an alarm is scheduled means the later calls always have a reminder
        // alarm to fire.
        waitFor("reminder alarm", new Condition() {
            public boolean holds() {
                return alarms.peekNextScheduledAlarm() != null;
            }
        });
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Time passes; what the alarms start runs while the app holds a wake lock. */
    private void later(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        waitFor("the alarms' work", new Condition() {
            public boolean holds() {
                // Done when no wake lock was ever taken or the latest one is released; only the
                // latest lock is checked.
                return ShadowPowerManager.getLatestWakeLock() == null || !ShadowPowerManager.getLatestWakeLock().isHeld();
            }
        });
    }

    private Notification waitForNotification(final ShadowNotificationManager notifications, final int id) {
        waitFor("notification " + id, new Condition() {
            public boolean holds() {
                return notifications.getNotification(id) != null;
            }
        });
        return notifications.getNotification(id);
    }
}
