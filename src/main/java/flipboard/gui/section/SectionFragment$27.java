/*
 * Dialog listener whose only override closes the dialog when its negative button is pressed; other
 * buttons keep the adapter's behavior.
 */
package flipboard.gui.section;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;

final class SectionFragment$27 extends FLDialogAdapter {
    SectionFragment$27(SectionFragment fragment) {
        this.fragment = fragment;
    }

    final SectionFragment fragment;

    public final void onNegativeButtonClicked(DialogFragment dialog) {
        dialog.dismiss();
    }
}
