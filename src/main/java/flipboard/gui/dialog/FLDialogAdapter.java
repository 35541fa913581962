/*
 * Callbacks called by FLDialogFragment on cancel and dismiss and by FLAlertDialogFragment on its
 * buttons; every method does nothing by default.
 */
package flipboard.gui.dialog;

import android.support.v4.app.DialogFragment;

/**
 * Listener of an FLDialogFragment; subclasses override the events they care about.
 */
public abstract class FLDialogAdapter {

    public void onPositiveButtonClicked(DialogFragment dialog) {
    }

    public void onNegativeButtonClicked(DialogFragment dialog) {
    }

    public void onDialogCancelled(DialogFragment dialog) {
    }

    public void onDismissed(DialogFragment dialog) {
    }
}
