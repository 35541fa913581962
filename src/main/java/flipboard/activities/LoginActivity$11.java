/*
 * Shows the "signing in" progress dialog and stores it in the activity's progressDialog field so
 * that later posted tasks can dismiss it.
 */
package flipboard.activities;

import flipboard.app.R;
import flipboard.gui.dialog.FLProgressDialogFragment;

class LoginActivity$11 implements Runnable {
    final LoginActivity activity;

    LoginActivity$11(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // When the activity is inactive or unfocused, nothing is shown and progressDialog keeps
        // its previous value.
        if (activity.isActive && activity.hasFocus) {
            activity.progressDialog = new FLProgressDialogFragment();
            activity.progressDialog.setMessage(R.string.signing_in);
            activity.progressDialog.show(activity.getSupportFragmentManager(), "progress");
        }
    }
}
