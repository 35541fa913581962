/*
 * Login button click handler that starts an email login, but only when the manager is not busy and
 * the device date is past the app's build date.
 */
package flipboard.activities;

import android.view.View;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialogFragment;

class LoginActivity$4 implements View.OnClickListener {
    final LoginActivity activity;

    LoginActivity$4(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!activity.flipboardManager.isBusy()) {
            // A device date that is not past the build date gets an OK-only alert instead of a
            // login, while a click during a busy manager does nothing.
            if (!FlipboardApplication.instance.isPastBuildDate()) {
                FLAlertDialogFragment dialog = new FLAlertDialogFragment();
                dialog.setPositiveButton(R.string.ok);
                dialog.setMessage(R.string.sign_in_date_check_message);
                dialog.show(activity.getSupportFragmentManager(), "date");
                return;
            }
            LoginActivity.loginWithEmail(activity);
        }
    }
}
