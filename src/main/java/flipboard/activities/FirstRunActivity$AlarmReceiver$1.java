/*
 * Handles a first-run alarm broadcast on API 16 and later, choosing by the action extra. A
 * reminder shows a build notification and increments a stored shown count. It does so only while
 * reminders are enabled, the count is below the configured maximum, no account exists and the app
 * is hidden; otherwise it cancels the repeating alarm. A survey alarm shows a survey notification
 * wrapped in ExpireNotification with a half-hour interval, only for US-locale users with the
 * survey enabled, no account and the app hidden.
 */
package flipboard.activities;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import flipboard.app.FlipboardApplication;
import flipboard.model.ConfigSetting;
import flipboard.notifications.BuildFlipboardNotification;
import flipboard.notifications.ExpireNotification;
import flipboard.notifications.SurveyNotification;
import flipboard.service.FlipboardManager;
import flipboard.usage.UsageEvent$EventAction;
import flipboard.util.AppStateHelper;

import java.util.Locale;

class FirstRunActivity$AlarmReceiver$1 implements Runnable {
    final FirstRunActivity$AlarmReceiver receiver;
    final Intent intent;
    final Context context;
    private final String reminderCountKey;

    FirstRunActivity$AlarmReceiver$1(FirstRunActivity$AlarmReceiver receiver, Intent intent, Context context) {
        this.receiver = receiver;
        this.intent = intent;
        this.context = context;
        this.reminderCountKey = "pref_times_first_launch_reminder_shown";
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void run() {
        // Below API 16 the broadcast is ignored; onDestroy only schedules alarms on such devices
        // anyway.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            String stringExtra = this.intent.getStringExtra("extra_alarm_action");
            ConfigSetting setting = FlipboardManager.instance.getConfigSetting();
            boolean appVisible = AppStateHelper.getInstance().isAppVisible();
            boolean hasAccount = FlipboardManager.instance.user.hasAccount();
            if (stringExtra.equals("alarm_action_reminder")) {
                // Example: with a maximum of 3, the notification shows at stored counts 0, 1 and
                // 2, and the next alarm finds 3 and cancels the reminder.
                int timesShown = FlipboardManager.instance.sharedPreferences.getInt("pref_times_first_launch_reminder_shown", 0);
                // Returning after showing leaves the repeating alarm in place for the next
                // reminder.
                if (setting.FirstRunNotificationEnabled && timesShown < setting.FirstRunNotificationMaxTimes && !hasAccount && !appVisible) {
                    FirstRunActivity.logReminderEvent(UsageEvent$EventAction.trigger_notification);
                    new BuildFlipboardNotification().show(this.context);
                    FlipboardManager.instance.sharedPreferences.edit().putInt("pref_times_first_launch_reminder_shown", timesShown + 1).apply();
                    return;
                }
                // When any condition fails, the repeating reminder is cancelled. The request code is
                // the one used for scheduling.
                PendingIntent broadcast = PendingIntent.getBroadcast(FlipboardApplication.instance, 270101, this.intent, PendingIntent.FLAG_CANCEL_CURRENT);
                ((AlarmManager) FlipboardApplication.instance.getSystemService("alarm")).cancel(broadcast);
            } else if (stringExtra.equals("alarm_action_survey")
                    && FlipboardApplication.instance.locale.equals(Locale.US)
                    && setting.FirstRunSurveyNotificationEnabled
                    && !appVisible && !hasAccount) {
                new ExpireNotification(new SurveyNotification(), AlarmManager.INTERVAL_HALF_HOUR).show(this.context);
            }
        }
    }
}
