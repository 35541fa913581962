/*
 * Deferred display of an invite-result alert dialog under the "accept_invite" tag.
 */
package flipboard.gui.section;

import flipboard.gui.dialog.FLAlertDialogFragment;

class SectionFragment$10$1 implements Runnable {
    final SectionFragment$10 observer;
    final FLAlertDialogFragment dialog;

    SectionFragment$10$1(SectionFragment$10 observer, FLAlertDialogFragment dialog) {
        this.observer = observer;
        this.dialog = dialog;
    }

    public void run() {
        // The dialog is shown only while the activity is resumed, because a fragment transaction
        // after the state is saved can throw.
        if (this.observer.activity.resumed) {
            this.dialog.show(this.observer.activity.getSupportFragmentManager(), "accept_invite");
        }
    }
}
