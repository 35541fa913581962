/*
 * Dismisses the progress dialog captured when the task was built, not whatever the activity holds
 * when the task runs; a null dialog makes it a no-op.
 */
package flipboard.activities;

import flipboard.gui.dialog.FLProgressDialogFragment;

class LoginActivity$13 implements Runnable {
    final LoginActivity activity;
    final FLProgressDialogFragment progressDialog;

    LoginActivity$13(LoginActivity activity, FLProgressDialogFragment progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    public void run() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
