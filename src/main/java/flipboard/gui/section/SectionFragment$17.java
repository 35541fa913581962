/*
 * Idle check. If the user rests on the last page, it queues a background task that marks that page
 * as read.
 */
package flipboard.gui.section;

import flipboard.service.FlipboardManager;

import java.util.ArrayList;

class SectionFragment$17 implements Runnable {
    final SectionFragment fragment;

    SectionFragment$17(SectionFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        // The check is skipped while a flip is running or when the flip views are gone.
        if (this.fragment.flipViews != null && !this.fragment.flipViews.isFlipping()) {
            int index = this.fragment.flipViews.getCurrentViewIndex();
            if (index == this.fragment.groups.size() - 1) {
                // The copy gives the background task a fixed list to read.
                ArrayList itemsCopy = new ArrayList(this.fragment.groups);
                FlipboardManager.instance.runTask("SectionFragment:notify:FLIPS:IDLE", new SectionFragment$17$1(this, index, itemsCopy));
            }
        }
    }
}
