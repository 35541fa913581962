package flipboard.gui;

import flipboard.io.NetworkManager;

/**
 * Shows an error when creating the magazine fails. The message text depends on whether the network
 * is usable.
 */
class InlineFlipUIController$5$2 implements Runnable {
    final InlineFlipUIController$5 parent;

    InlineFlipUIController$5$2(InlineFlipUIController$5 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        String errorMessage = !NetworkManager.instance.isUsable() ?
                parent.controller.activity.getString(2131689786) :
                parent.controller.activity.getString(2131689785);
        parent.controller.activity.getToaster().show(2130837997, errorMessage);
    }
}
