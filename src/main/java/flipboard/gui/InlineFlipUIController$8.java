/*
 * Watcher on the caption field that decides the share toggles again after every change to the
 * caption.
 */
package flipboard.gui;

import android.text.Editable;
import android.view.View;

/**
 * Cross-posting needs a caption: the share toggles show only while the caption is not empty.
 */
class InlineFlipUIController$8 extends FLTextWatcher {
    final InlineFlipUIController controller;

    InlineFlipUIController$8(InlineFlipUIController controller) {
        this.controller = controller;
    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean hasCaption = s.length() > 0;
        // Each toggle needs both its linked account flag and a caption; e.g. clearing the last
        // character hides both with GONE.
        controller.twitterShareToggle.setVisibility(controller.hasTwitter && hasCaption ? View.VISIBLE : View.GONE);
        controller.facebookShareToggle.setVisibility(controller.hasFacebook && hasCaption ? View.VISIBLE : View.GONE);
    }
}
