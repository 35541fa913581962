/*
 * Alert fragment that turns text fields or string resource ids into an FLAlertDialog when the
 * dialog is built. Text set directly wins over a resource id, and ids are resolved with getString
 * inside onCreateDialog. A button appears only when its label id was set, and its taps go to the
 * inherited listener. The inherited cancelable flag is passed on to the builder.
 */
package flipboard.gui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

/**
 * Alert built from a title, a message (plus an optional detail message), an optional content
 * view and up to two buttons; the buttons are reported to the listener.
 */
public class FLAlertDialogFragment extends FLDialogFragment {

    /**
     * Text set directly; it takes precedence over the matching resource id.
     */
    public String title;
    public String message;
    public String detailMessage;
    public View contentView;
    /**
     * Resource ids for the texts and button labels, with 0 meaning unset.
     */
    private int titleId;
    private int messageId;
    private int detailMessageId;
    private int positiveButtonId;
    private int negativeButtonId;

    public void setTitle(int resId) {
        titleId = resId;
    }

    public void setMessage(int resId) {
        messageId = resId;
    }

    public void setDetailMessage(int resId) {
        detailMessageId = resId;
    }

    public void setPositiveButton(int resId) {
        positiveButtonId = resId;
    }

    public void setNegativeButton(int resId) {
        negativeButtonId = resId;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FLAlertDialog.Builder builder = new FLAlertDialog.Builder(getActivity());
        if (title == null && titleId != 0) {
            // The resolved text is stored back in the field, so a later rebuild of the dialog
            // skips the lookup.
            title = getString(titleId);
        }
        if (message == null && messageId != 0) {
            message = getString(messageId);
        }
        if (detailMessage == null && detailMessageId != 0) {
            detailMessage = getString(detailMessageId);
        }
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null || detailMessage != null) {
            // Example: with both set the text is the message, a blank line, then the detail; with
            // only one set, that one is used as is.
            builder.setMessage(message == null ? detailMessage : detailMessage == null ? message : message + "\n\n" + detailMessage);
        }
        if (contentView != null) {
            // A view can have only one parent, so it is detached from an earlier one, such as a
            // previous dialog, before the builder takes it.
            if (contentView.getParent() instanceof android.view.ViewGroup) {
                ((android.view.ViewGroup) contentView.getParent()).removeView(contentView);
            }
            builder.setView(contentView);
        }
        // A button exists only when its label id is nonzero.
        if (positiveButtonId != 0) {
            builder.setPositiveButton(positiveButtonId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // With no listener a tap reports nothing.
                    if (listener != null) {
                        listener.onPositiveButtonClicked(FLAlertDialogFragment.this);
                    }
                }
            });
        }
        if (negativeButtonId != 0) {
            builder.setNegativeButton(negativeButtonId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onNegativeButtonClicked(FLAlertDialogFragment.this);
                    }
                }
            });
        }
        // Uses the flag kept in step by FLDialogFragment.setCancelable.
        builder.setCancelable(cancelable);
        return builder.create();
    }
}
