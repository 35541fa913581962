/*
 * Progress-dialog listener for email login. Cancelling the dialog cancels the pending login
 * request held in the shared AtomicReference and then dismisses the dialog.
 */
package flipboard.activities;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.service.Flap$FlapRequest;

import java.util.concurrent.atomic.AtomicReference;

class LoginActivity$8
extends FLDialogAdapter {
    final LoginActivity activity;
    final AtomicReference requestReference;

    LoginActivity$8(LoginActivity activity, AtomicReference requestReference) {
        this.activity = activity;
        this.requestReference = requestReference;
    }

    @Override
    public final void onDialogCancelled(DialogFragment dialog) {
        Flap$FlapRequest flapRequest = (Flap$FlapRequest) requestReference.get();
        // The reference is still empty if the cancel comes before flipboardManager.login returns.
        // After a switch-account retry it holds the retried request.
        if (flapRequest != null) {
            flapRequest.cancel();
        }
        dialog.dismiss();
    }
}
