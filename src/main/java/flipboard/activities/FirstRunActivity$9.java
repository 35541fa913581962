/*
 * Repeating timer task that waits for config settings. Once they are loaded it stops and posts the
 * build task; it also stops without posting once the activity's current observer has finished.
 */
package flipboard.activities;

import java.util.TimerTask;

class FirstRunActivity$9 extends TimerTask {
    final FirstRunActivity activity;
    final Runnable task;

    FirstRunActivity$9(FirstRunActivity firstRunActivity, Runnable runnable) {
        super();
        this.activity = firstRunActivity;
        this.task = runnable;
    }

    @Override
    public void run() {
        if (this.activity.manager.isConfigSettingsLoaded()) {
            cancel();
            this.activity.manager.post("FirstRunActivity:tryBeginBuildingFlipboard:TimerTask:run", this.task);
        } else if (this.activity.tocObserver.finished) {
            cancel();
        }
    }
}
