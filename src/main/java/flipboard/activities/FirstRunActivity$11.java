/*
 * Dialog listener for the smartlink message. When the dialog is dismissed, it checks the
 * activity's pending actions after 300 ms, standing in for the immediate check that onResume skips
 * while this dialog is up.
 */
package flipboard.activities;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;

class FirstRunActivity$11 extends FLDialogAdapter {
    final FirstRunActivity activity;

    FirstRunActivity$11(FirstRunActivity firstRunActivity) {
        super();
        this.activity = firstRunActivity;
    }

    @Override
    public final void onDismissed(DialogFragment dialogFragment) {
        super.onDismissed(dialogFragment);
        this.activity.checkPendingActionsDelayed(300);
    }
}
