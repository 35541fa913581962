/*
 * Schedules a one-time reminder notification for users still in the Home Feed first launch flow
 * who leave the app. registerObserver attaches a static observer to app state changes: going to
 * the background sets an alarm one hour ahead, and returning to the foreground cancels it. When
 * the alarm fires, ComebackNotificationReceiver detaches the observer, marks the reminder as shown
 * in shared preferences and posts it, so that one preference flag stops both later scheduling and
 * later display. shouldShowNotification separately buckets eligible users into the experiment
 * groups, and BundledHomeFeedOnboarding.completeFirstLaunch detaches the observer when the flow
 * ends.
 */
package flipboard.abtest.testcase;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import flipboard.abtest.Experiments;
import flipboard.abtest.PseudoRandom;
import flipboard.app.R;
import flipboard.notifications.BigPictureStyleNotification;
import flipboard.service.FlipboardManager;
import flipboard.usage.UsageEvent;
import flipboard.usage.UsageEvent$CommonEventData;
import flipboard.usage.UsageEvent$EventAction;
import flipboard.usage.UsageEvent$EventCategory;
import flipboard.util.AppStateHelper;
import flipboard.util.Observer;

public class ComebackNotificationExperiment {
    public static boolean shouldShowNotification() {
        FlipboardManager flipboardManager = FlipboardManager.instance;
        TestGroup group = null;
        if (BundledHomeFeedOnboarding.isEligibleForHomeFeed()) {
            String userId = flipboardManager.userId;
            for (TestGroup g : TestGroup.values()) {
                if (PseudoRandom.isInBucket(83, userId, 100, g.lowerBound, g.upperBound)) {
                    group = g;
                    Experiments.recordClientExperiment(83, g.groupId);
                    break;
                }
            }
        }

        // Users who are ineligible or match no group get true; only the CONTROL group returns
        // false.
        return group == null || group.showNotification;
    }

    static boolean hasDisplayedNotification() {
        return FlipboardManager.instance.sharedPreferences.getBoolean(KEY_NOTIFICATION_DISPLAYED, false);
    }

    public static void registerObserver() {
        // The same condition is checked again on each background event, because first launch may
        // end or the reminder may be shown after registration.
        if (BundledHomeFeedOnboarding.isFirstLaunch() && !ComebackNotificationExperiment.hasDisplayedNotification()) {
            stateObserver = new Observer() {
                @Override
                public void notify(Object sender, Object msg, Object arg) {
                    // The casts require msg to be an AppStateHelper.Message and arg an Activity;
                    // the Activity supplies both the AlarmManager and the Context for the
                    // PendingIntent.
                    AppStateHelper.Message message = (AppStateHelper.Message) msg;
                    Activity hostActivity = ((Activity)arg);
                    if (message == AppStateHelper.Message.BACKGROUNDED) {
                        if (BundledHomeFeedOnboarding.isFirstLaunch() && !ComebackNotificationExperiment.hasDisplayedNotification()) {
                            // Schedule the reminder one hour after the app goes to the background
                            // Each background event sets the same PendingIntent, which replaces
                            // any earlier alarm rather than stacking, so at most one reminder is
                            // pending.
                            ((AlarmManager) hostActivity.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + ONE_HOUR_MS, getReminderIntent(hostActivity));
                            submitReminderEvent(UsageEvent$EventAction.schedule_notification);
                        }
                    } else if (message == AppStateHelper.Message.FOREGROUNDED) {
                        ((AlarmManager) hostActivity.getSystemService(Context.ALARM_SERVICE)).cancel(getReminderIntent(hostActivity));
                    }
                }
            };
            // The observer is kept in the static stateObserver so unregisterObserver can remove it
            // later.
            AppStateHelper.getInstance().addObserver(stateObserver);
        }
    }

    public static void unregisterObserver() {
        if (stateObserver != null) {
            AppStateHelper.getInstance().removeObserver(stateObserver);
        }
    }

    public static enum TestGroup {
        CONTROL(1, 10, 1, false),
        NOTIFICATION_1(11, 20, 2, true);

        public final int lowerBound;
        public final int upperBound;
        public final int groupId;
        public final boolean showNotification;

        TestGroup(int lowerBound, int upperBound, int groupId, boolean showNotification) {
            this.lowerBound = lowerBound;
            this.upperBound = upperBound;
            this.groupId = groupId;
            this.showNotification = showNotification;
        }
    }

    public static class ComebackNotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Detaching first stops any further background events from scheduling another alarm
            // once this one has fired.
            ComebackNotificationExperiment.unregisterObserver();
            boolean displayed = hasDisplayedNotification();
            if (BundledHomeFeedOnboarding.isFirstLaunch() && !displayed) {
                // The displayed flag is written before the notification is built, so a later
                // broadcast or background event sees it and does nothing.
                FlipboardManager.instance.sharedPreferences.edit().putBoolean(KEY_NOTIFICATION_DISPLAYED, true).apply();

                final String title = context.getString(R.string.comeback_notification_title);
                final String message = context.getString(R.string.comeback_notification_message);

                Bundle extras = new Bundle(1);
                extras.putBoolean("extra_submit_reminder_notification_usage", true);
                BigPictureStyleNotification bigPictureStyleNotification = new BigPictureStyleNotification(NOTIFICATION_ID, message,
                        "flipboard://showHomeFeed",
                        "http://cdn.newsapp.example/notifications/Android-Comeback-Notification-Experiment.jpg", 0L, extras);
                bigPictureStyleNotification.title = title;
                bigPictureStyleNotification.show(context);
                submitReminderEvent(UsageEvent$EventAction.trigger_notification);
            }
        }
    }

    /**
     * Records a first-launch usage event of type reminder for the given action, used both when the
     * alarm is scheduled and when the notification fires.
     */
    static void submitReminderEvent(UsageEvent$EventAction eventAction) {
        UsageEvent event = new UsageEvent(eventAction, UsageEvent$EventCategory.firstlaunch);
        event.set(UsageEvent$CommonEventData.type, "reminder");
        event.submit();
    }

    /**
     * Every call builds an equal intent with request code 0, so the AlarmManager.cancel in the
     * foreground branch matches the alarm set earlier.
     */
    static PendingIntent getReminderIntent(Context context) {
        Intent intent = new Intent(context, ComebackNotificationReceiver.class);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    /**
     * Null until registerObserver first attaches an observer.
     */
    private static Observer<AppStateHelper, AppStateHelper.Message, Activity> stateObserver;
    private static final int NOTIFICATION_ID = 98457;
    private static final String KEY_NOTIFICATION_DISPLAYED = "pref_key_comeback_notification_experiment_displayed";
    /**
     * 3,600,000 ms fits in an int and is widened to long when added to System.currentTimeMillis().
     */
    private static final int ONE_HOUR_MS = 1000 * 60 * 60;

}
