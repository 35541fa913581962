/*
 * Handles a failed share request. The progress dialog is always closed first. An error dialog is
 * shown only when the fragment's activity exists and is running, so nothing appears on a detached
 * or stopped screen.
 */
package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialogFragment;

class SectionFragment$28$2 implements Runnable {
    SectionFragment$28$2(SectionFragment$28 parent) {
        parentObserver = parent;
    }

    final SectionFragment$28 parentObserver;

    public void run() {
        parentObserver.dialog.dismiss();
        FlipboardActivity activity = (FlipboardActivity)parentObserver.fragment.getActivity();
        if(activity == null || !activity.isRunning) {
            return;
        } else {
            FLAlertDialogFragment errorDialog = new FLAlertDialogFragment();
            errorDialog.setMessage(R.string.share_section_failed);
            errorDialog.setNegativeButton(R.string.ok);
            errorDialog.show(activity.getSupportFragmentManager(), "error");
            return;
        }
    }
}
