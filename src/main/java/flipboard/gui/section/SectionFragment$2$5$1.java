/*
 * Handles the positive button of the account-needed invite dialog by opening account creation,
 * with the invite attached as a string extra.
 */
package flipboard.gui.section;

import android.content.Intent;
import android.support.v4.app.DialogFragment;

import flipboard.activities.CreateAccountActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.model.Invite;

final class SectionFragment$2$5$1 extends FLDialogAdapter {
    SectionFragment$2$5$1(SectionFragment$2$5 parentAction, FlipboardActivity activity, Invite invite) {
        outerAction = parentAction;
        this.activity = activity;
        this.invite = invite;
    }

    final SectionFragment$2$5 outerAction;
    final FlipboardActivity activity;
    final Invite invite;

    public void onPositiveButtonClicked(final DialogFragment dialog) {
        Intent intent = new Intent(activity, CreateAccountActivity.class);
        intent.putExtra("extra_invite", invite.toString());
        // The activity is started from the fragment rather than the activity, so the result for
        // request code 7737 comes back to the fragment.
        outerAction.parentObserver.fragment.startActivityForResult(intent, 7737);
    }
}
