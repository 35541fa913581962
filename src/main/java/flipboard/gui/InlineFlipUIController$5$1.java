/*
 * Shares the current item into the given magazine through the controller's shareToMagazine, run as
 * a posted task.
 */
package flipboard.gui;

import flipboard.model.Magazine;

class InlineFlipUIController$5$1 implements Runnable {
    final InlineFlipUIController$5 parent;
    final Magazine magazine;

    InlineFlipUIController$5$1(InlineFlipUIController$5 parent, Magazine magazine) {
        this.parent = parent;
        this.magazine = magazine;
    }

    @Override
    public void run() {
        parent.controller.shareToMagazine(magazine);
    }
}
