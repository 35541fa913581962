/*
 * Builds a spinning ProgressDialog whose text comes from the message field or, failing that, from
 * a string resource id; cancelling reaches the listener through FLDialogFragment.
 */
package flipboard.gui.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * Indeterminate progress dialog with a message; cancelling it is reported to the listener.
 */
public class FLProgressDialogFragment extends FLDialogFragment {

    public String message;
    private int messageId;

    public void setMessage(int resId) {
        messageId = resId;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        // The resource is read only when no text was set directly, and the result is kept in
        // message.
        if (message == null && messageId != 0) {
            message = getString(messageId);
        }
        if (message != null) {
            dialog.setMessage(message);
        }
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
