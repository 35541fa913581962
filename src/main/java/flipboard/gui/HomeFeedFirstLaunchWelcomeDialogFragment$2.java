/*
 * Click listener holding its fragment; cancelling the dialog rather than dismissing it is what
 * makes the cancel path run before dismissal.
 */
package flipboard.gui;

import android.app.Dialog;
import android.view.View;

/**
 * The proceed-to-feed button: the user skips picking topics, which cancels the dialog, so the
 * default sections are added (onCancel) and first launch is completed (onDismiss).
 */
public class HomeFeedFirstLaunchWelcomeDialogFragment$2 implements View.OnClickListener {
    final HomeFeedFirstLaunchWelcomeDialogFragment fragment;

    public HomeFeedFirstLaunchWelcomeDialogFragment$2(HomeFeedFirstLaunchWelcomeDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Dialog dialog = fragment.getDialog();
        if (dialog != null) {
            dialog.cancel();
        } else {
            // Without a dialog there is nothing to cancel, so only the fragment is dismissed.
            fragment.dismiss();
        }
    }
}
