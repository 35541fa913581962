/*
 * Posted task that processes a refreshed item list and then clears the section's in-progress flag.
 * It shows a short "Refreshed" toast only if the fragment still has an activity.
 */
package flipboard.gui.section;

import android.widget.Toast;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.FLToast;

import java.util.List;

class SectionFragment$30 implements Runnable {
    SectionFragment$30(SectionFragment fragment, List list) {
        this.fragment = fragment;
        this.list = list;
    }

    final SectionFragment fragment;
    final List list;

    public void run() {
        fragment.processNewItems(list, true);
        fragment.section.setInProgress(false);
        FlipboardActivity flipActivity = (FlipboardActivity) fragment.getActivity();
        if(flipActivity != null)
            FLToast.makeText(flipActivity, "Refreshed", Toast.LENGTH_SHORT).show();
    }
}
