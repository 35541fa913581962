/*
 * Runnable that, when run, logs the reminder's click_notification event through
 * FirstRunActivity.logReminderEvent.
 */
package flipboard.activities;

import flipboard.usage.UsageEvent$EventAction;

/**
 * Reports that the first-run reminder notification was opened.
 */
class FirstRunActivity$2 implements Runnable {
    final FirstRunActivity activity;

    FirstRunActivity$2(FirstRunActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        FirstRunActivity.logReminderEvent(UsageEvent$EventAction.click_notification);
    }
}
