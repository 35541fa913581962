/*
 * Logs the outcome of an item action under its action name and, on failure, shows an error toast
 * on the activity that started it. SocialHelper creates one per request for share, flag and save.
 */
package flipboard.util;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.model.FLObject;
import flipboard.service.Flap$JSONResultObserver;

/**
 * Result of an item action sent to the server: a refusal is shown to the user.
 */
class SocialHelper$ActionObserver implements Flap$JSONResultObserver {
    final FlipboardActivity activity;
    final String action;

    SocialHelper$ActionObserver(FlipboardActivity activity, String action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void notifySuccess(FLObject result) {
        SocialHelper.log.info("%s succeeded", action);
    }

    @Override
    public void notifyFailure(String message) {
        SocialHelper.log.warning("%s failed: %s", action, message);
        // A null server message falls back to the generic unable-to-sync text. showError posts to
        // the main thread, so this can be called from any thread.
        SocialHelper.showError(activity, message != null ? message : activity.getString(R.string.unable_to_sync_changes));
    }
}
