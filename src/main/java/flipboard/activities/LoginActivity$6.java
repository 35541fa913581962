/*
 * Facebook button handler that runs the same build-date check as the login button and then hands
 * authentication to the activity's FacebookAuthenticateFragment.
 */
package flipboard.activities;

import android.view.View;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialogFragment;

class LoginActivity$6 implements View.OnClickListener {
    final LoginActivity activity;

    LoginActivity$6(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!FlipboardApplication.instance.isPastBuildDate()) {
            FLAlertDialogFragment dialog = new FLAlertDialogFragment();
            dialog.setPositiveButton(R.string.ok);
            dialog.setMessage(R.string.sign_in_date_check_message);
            dialog.show(activity.getSupportFragmentManager(), "date");
            return;
        }
        // Set first so that onPause logs no failed exit while authentication runs; LoginActivity$7
        // and facebookCancelled in onResume clear it again.
        activity.signingIn = true;
        activity.facebookFragment.authenticate();
    }
}
