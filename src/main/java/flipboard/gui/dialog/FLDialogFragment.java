/*
 * Dialog fragment base that keeps its own cancelable flag in step with DialogFragment's. It
 * applies the outside-touch rule once the dialog exists and forwards cancel and dismiss to an
 * optional FLDialogAdapter. Fields are set before showing: onCreate pushes cancelable into the
 * fragment, and onActivityCreated applies cancelOnTouchOutside to the built dialog.
 */
package flipboard.gui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's dialog fragments: cancelable flag, and a listener told of cancel and dismiss.
 */
public class FLDialogFragment extends DialogFragment {

    public FLDialogAdapter listener;
    public boolean cancelable = true;
    /**
     * Takes effect only when cancelable is also true.
     */
    public boolean cancelOnTouchOutside;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies a value that was assigned to the public field before the fragment was created.
        setCancelable(cancelable);
    }

    @Override
    public void setCancelable(boolean cancelable) {
        // Mirrored in the field so that subclasses building their dialog read the current value.
        this.cancelable = cancelable;
        super.setCancelable(cancelable);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        if (dialog != null) {
            // getDialog is null when the fragment shows no dialog, and then there is nothing to
            // configure.
            dialog.setCanceledOnTouchOutside(cancelable && cancelOnTouchOutside);
        }
    }

    public void show(FragmentActivity activity, String tag) {
        show(activity.getSupportFragmentManager(), tag);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // The listener is optional; when it is null the callback is skipped.
        if (listener != null) {
            listener.onDialogCancelled(this);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismissed(this);
        }
    }
}
