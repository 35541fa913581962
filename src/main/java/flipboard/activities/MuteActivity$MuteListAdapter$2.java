/*
 * Click listener bound to one author row and its check box, updating that author's flags.
 */
package flipboard.activities;

import android.view.View;
import android.widget.CheckBox;

/**
 * Records a toggle of the author's check box; the change is sent when the screen pauses.
 */
class MuteActivity$MuteListAdapter$2 implements View.OnClickListener {
    final MuteActivity$MuteListAdapter adapter;
    final MuteActivity$MuteListAdapter$Author author;
    final CheckBox checkBox;

    MuteActivity$MuteListAdapter$2(MuteActivity$MuteListAdapter adapter, MuteActivity$MuteListAdapter$Author author, CheckBox checkBox) {
        this.adapter = adapter;
        this.author = author;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View v) {
        author.muted = checkBox.isChecked();
        // changed flips on every click instead of being set, so two clicks that return to the
        // first state cancel out and the author counts as unchanged.
        author.changed = !author.changed;
    }
}
