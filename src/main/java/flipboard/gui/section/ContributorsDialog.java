/*
 * A dialog fragment that lists the contributors of the given section by name. The caller sets
 * section and listener before the dialog is created. onCreateDialog copies the section's
 * contributors into a snapshot and builds the list from it, so the row indexes match the snapshot.
 * A tap calls removeContributor, which sends the request only when the current user owns the
 * section. ContributorsDialog$2 then handles the reply.
 */
package flipboard.gui.section;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import flipboard.activities.FlipboardActivity;
import flipboard.model.Commentary;
import flipboard.service.Flap$RemoveContributorRequest;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the contributors of a magazine. The magazine's owner can tap one to remove them; the
 * listener hears about each removal.
 */
public class ContributorsDialog extends DialogFragment {
    public Section section;
    public ContributorsDialog$ContributorChangedListener listener;
    List<Commentary> contributors;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The snapshot keeps the row indexes stable while the section's list changes. Without a
        // section, the list is empty.
        contributors = section != null && section.contributors != null
                ? new ArrayList<>(section.contributors) : new ArrayList<Commentary>();
        String[] names = new String[contributors.size()];
        for (int i = 0; i < names.length; i++) {
            Commentary contributor = contributors.get(i);
            // The display name is used, or the username when there is none.
            names[i] = contributor.authorDisplayName != null ? contributor.authorDisplayName : contributor.authorUsername;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(section != null ? section.getDisplayTitle() : null);
        builder.setItems(names, new ContributorsDialog$1(this));
        // A null listener means Cancel just dismisses the dialog.
        builder.setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }

    /**
     * Asks the server to remove the contributor, if the user owns the magazine.
     */
    void removeContributor(Commentary contributor) {
        // Taps from users who do not own the magazine send nothing. The dialog still closes, since
        // list taps dismiss an AlertDialog.
        if (section != null && section.belongsToUser(FlipboardManager.instance.user)) {
            new Flap$RemoveContributorRequest(FlipboardManager.instance, FlipboardManager.instance.user)
                    .start(section.tocSection.remoteid, contributor.userid,
                            new ContributorsDialog$2(section, contributor, listener, (FlipboardActivity) getActivity()));
        }
    }
}
