/*
 * Shows an error toast for a failed flip. It uses the offline message when NetworkManager reports
 * the network unusable, and the general failure message otherwise.
 */
package flipboard.gui;

import flipboard.app.R;
import flipboard.io.NetworkManager;

class InlineFlipUIController$5$2 implements Runnable {
    final InlineFlipUIController$5 parent;

    InlineFlipUIController$5$2(InlineFlipUIController$5 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        String errorMessage = !NetworkManager.instance.isUsable() ?
                parent.controller.activity.getString(R.string.flip_failed_offline) :
                parent.controller.activity.getString(R.string.flip_failed);
        parent.controller.activity.getToaster().show(R.drawable.toast_error_icon, errorMessage);
    }
}
