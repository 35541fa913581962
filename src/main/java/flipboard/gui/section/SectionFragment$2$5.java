/*
 * Handles an accepted invite posted from the section observer, choosing by the user's state. An
 * uninitialized user is sent to first-run setup and the current activity is closed. An anonymous
 * user gets a dialog asking for an account. Any other user has the contributor invite accepted
 * directly. The task returns early when the fragment's activity is gone or not running, so no
 * screen opens for a stale fragment.
 */
package flipboard.gui.section;

import android.content.Intent;

import flipboard.activities.FirstRunActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.model.Invite;
import flipboard.service.FlipboardManager;
import flipboard.service.User;

final class SectionFragment$2$5 implements Runnable {
    SectionFragment$2$5(SectionFragment$2 parent, Object invite) {
        parentObserver = parent;
        this.invite = invite;
    }

    final SectionFragment$2 parentObserver;
    final Object invite;

    public void run() {
        // The invite arrives as the untyped observer argument and must be an Invite, or the cast
        // fails.
        Invite invite = (Invite) this.invite;
        FlipboardActivity activity = (FlipboardActivity) parentObserver.fragment.getActivity();
        if(activity == null || !activity.isRunning)
            return;

        // decide how to handle this invitation
        User user = parentObserver.fragment.flipboardManager.user;
        if(!user.isInitialized()) {
            // user needs to log in or create account
            FlipboardManager.instance.prefs.edit().putBoolean("show_firstlaunch_smartlink_message", false).apply();
            Intent intent = new Intent(activity, FirstRunActivity.class);
            // REORDER_TO_FRONT brings an existing first-run activity in the task forward instead
            // of stacking a new one, and finish() then removes this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("extra_show_invite_dialog", true);
            activity.startActivity(intent);
            activity.finish();
        } else if(user.isAnonymous()) {
            // anonymous user has to create an account first
            FLAlertDialogFragment dialog = new FLAlertDialogFragment();
            dialog.setTitle(R.string.accept_invite_account_needed_title);
            dialog.setMessage(R.string.accept_invite_account_needed_message);
            dialog.setNegativeButton(R.string.ok);
            dialog.setPositiveButton(R.string.cancel);
            // The listener starts account creation from the positive button; the dialog itself is
            // shown through a posted task.
            dialog.listener = new SectionFragment$2$5$1(this, activity, invite);
            parentObserver.fragment.flipboardManager.post(new SectionFragment$2$5$2(this, dialog, activity));
        } else {
            // accept the contributor invite
            parentObserver.fragment.acceptContributorInvite(invite);
        }
    }
}
