/*
 * Reports a failed upload on the UI thread: it shows an error toast, then calls dismiss(false),
 * which also drops the back-press listener.
 */
package flipboard.gui;

import flipboard.app.R;

class InlineFlipUIController$4$2 implements Runnable {
    final InlineFlipUIController$4 parent;

    InlineFlipUIController$4$2(InlineFlipUIController$4 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        FLToast.showError(parent.controller.activity, parent.controller.activity.getString(R.string.flip_upload_failed));
        parent.controller.dismiss(false);
    }
}
