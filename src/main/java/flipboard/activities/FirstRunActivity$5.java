/*
 * Schedules the first-run alarm from onDestroy, run under a wake lock by stayAwakeAndRun.
 * US-locale users with the survey enabled get a single alarm after 60 seconds. Otherwise, if
 * reminders are enabled, a repeating reminder is set from config delays given in seconds, and the
 * scheduling is logged. Each alarm carries its action in the extra_alarm_action extra, which the
 * receiver reads to decide what to show.
 */
package flipboard.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.SystemClock;

import flipboard.app.FlipboardApplication;
import flipboard.model.ConfigSetting;
import flipboard.service.FlipboardManager;
import flipboard.usage.UsageEvent$EventAction;

import java.util.Locale;

class FirstRunActivity$5 implements Runnable {
    final FirstRunActivity activity;

    FirstRunActivity$5(FirstRunActivity firstRunActivity) {
        this.activity = firstRunActivity;
    }

    @Override
    public void run() {
        ConfigSetting setting = FlipboardManager.instance.getConfigSetting();
        if (FlipboardApplication.instance.locale.equals(Locale.US) && setting.FirstRunSurveyNotificationEnabled) {
            scheduleAlarm("alarm_action_survey", 60000, -1);
        } else if (setting.FirstRunNotificationEnabled) {
            // Config delays are in seconds; for example an initial delay of 3600 and a repeat of
            // 86400 become 3,600,000 ms and 86,400,000 ms.
            scheduleAlarm("alarm_action_reminder", setting.FirstRunNotificationInitialDelay * 1000, setting.FirstRunNotificationRepeatDelay * 1000);
            FirstRunActivity.logReminderEvent(UsageEvent$EventAction.schedule_notification);
        }
    }

    /**
     * FLAG_CANCEL_CURRENT replaces any earlier pending intent with this code, so only the latest
     * action extra is delivered. A non-positive interval, such as the survey's -1, sets a one-shot
     * alarm.
     */
    private static void scheduleAlarm(String action, long delay, long interval) {
        Intent intent = new Intent(FlipboardApplication.instance, FirstRunActivity$AlarmReceiver.class);
        intent.putExtra("extra_alarm_action", action);
        // Request code 270101 is the one that onResume cancels.
        PendingIntent broadcast = PendingIntent.getBroadcast(FlipboardApplication.instance, 270101, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) FlipboardApplication.instance.getSystemService("alarm");
        long elapsedRealtime = SystemClock.elapsedRealtime() + delay;
        if (interval > 0) {
            // ELAPSED_REALTIME survives clock changes but does not wake the device. The alarm
            // repeats only when the interval is positive.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, elapsedRealtime, interval, broadcast);
        } else {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME, elapsedRealtime, broadcast);
        }
    }
}
