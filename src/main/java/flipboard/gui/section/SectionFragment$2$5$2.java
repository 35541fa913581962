/*
 * Shows the given invite dialog under the tag create_for_invite, using the activity's support
 * fragment manager; the invite handler posts this as a separate task instead of showing the dialog
 * directly.
 */
package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.dialog.FLAlertDialogFragment;

final class SectionFragment$2$5$2 implements Runnable {
    SectionFragment$2$5$2(SectionFragment$2$5 parentAction, FLAlertDialogFragment dialog, FlipboardActivity activity) {
        outerAction = parentAction;
        this.fragment = dialog;
        this.activity = activity;
    }

    final SectionFragment$2$5 outerAction;
    final FLAlertDialogFragment fragment;
    final FlipboardActivity activity;

    public void run() {
        fragment.show(activity.getSupportFragmentManager(), "create_for_invite");
    }
}
