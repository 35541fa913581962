/*
 * Receives the outcome of a table-of-contents build on the main thread and moves the user on. A
 * completed build ends the first run and restarts at the launch screen. A failed build only
 * dismisses the loading dialog and may report the error.
 */
package flipboard.util;

import android.content.Intent;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.LaunchActivity;
import flipboard.service.DialogHandler;
import flipboard.service.FlipboardManager;

/**
 * Told on the main thread when TOCBuilder has built the user's table of contents. Once it is
 * built the first run is over and the home screen replaces the activity; a failed build shows the
 * error dialog and leaves the user on the activity to try again. finished is set either way.
 */
public class TOCBuilder$TOCBuilderObserver {
    final FlipboardActivity activity;
    /**
     * Volatile because TOCBuilder.finishIfDone reads and sets it under a lock on this observer,
     * from whichever thread delivers the last section update, while the callbacks here set it on
     * the main thread.
     */
    public volatile boolean finished;

    public TOCBuilder$TOCBuilderObserver(FlipboardActivity activity) {
        this.activity = activity;
    }

    public void onComplete() {
        finished = true;
        DialogHandler.dismissDialog(activity, "loading");
        FlipboardManager.instance.finishFirstRun();
        Intent intent = LaunchActivity.getLaunchIntent(activity);
        // CLEAR_TOP removes any activities above an existing launch activity in the task, so the
        // first-run screens do not stay behind the home screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    public void onError() {
        finished = true;
        DialogHandler.dismissDialog(activity, "loading");
        // When the activity is no longer active, the failure is silent apart from the dismissed
        // loading dialog.
        if (activity.isActive) {
            DialogHandler.showGenericErrorDialog(activity);
        }
    }
}
