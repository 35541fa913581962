/*
 * Turns a tap on row which of the contributors dialog into a removal request for that contributor.
 */
package flipboard.gui.section;

import android.content.DialogInterface;

/**
 * A tap on a contributor of the list.
 */
class ContributorsDialog$1 implements DialogInterface.OnClickListener {
    final ContributorsDialog dialog;

    ContributorsDialog$1(ContributorsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // which is the row index. It matches the dialog's contributors snapshot, whose order built
        // the names array.
        dialog.removeContributor(dialog.contributors.get(which));
    }
}
