/*
 * Runnable that shows the DialogHandler dialog on the fragment's activity, cast to
 * FlipboardActivity, once its enclosing callback posts it.
 */
package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.service.DialogHandler;

class SectionFragment$1$1 implements Runnable {
    final SectionFragment$1 callback;

    SectionFragment$1$1(SectionFragment$1 callback) {
        this.callback = callback;
    }

    public void run() {
        DialogHandler.showDialog((FlipboardActivity) this.callback.fragment.getActivity());
    }
}
