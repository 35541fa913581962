/*
 * Handles the server reply to an invite acceptance. On success it refreshes the user and formats a
 * message with the invite title. On failure it uses an error title and an error message. Both
 * paths go through showDialog, which builds the alert dialog here and posts its display to the UI
 * thread through SectionFragment$10$1.
 */
package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.model.FLObject;
import flipboard.model.Invite;
import flipboard.service.Flap$JSONResultObserver;
import flipboard.util.Format;

class SectionFragment$10 implements Flap$JSONResultObserver {
    final SectionFragment fragment;
    final FlipboardActivity activity;
    final Invite invite;

    SectionFragment$10(SectionFragment fragment, FlipboardActivity activity, Invite invite) {
        this.fragment = fragment;
        this.activity = activity;
        this.invite = invite;
    }

    public void notifySuccess(FLObject result) {
        this.fragment.flipboardManager.user.refresh();
        showDialog(0, Format.format(this.activity.getString(R.string.accept_invite_success_format), this.invite.title));
    }

    public void notifyFailure(String message) {
        showDialog(R.string.accept_invite_error_title, this.activity.getString(R.string.accept_invite_error_message));
    }

    private void showDialog(int titleResId, String message) {
        FLAlertDialogFragment dialog = new FLAlertDialogFragment();
        dialog.message = message;
        // Success passes 0, so that dialog has no title; only the error path sets one.
        if (titleResId > 0) {
            dialog.setTitle(titleResId);
        }
        dialog.setPositiveButton(R.string.ok);
        // Display runs on the UI thread, where the runnable first checks that the activity is
        // still resumed.
        this.fragment.flipboardManager.runOnUiThread(new SectionFragment$10$1(this, dialog));
    }
}
