/*
 * Runnable that re-posts itself on the content view while the caption field is null, keeping its
 * try count across posts.
 */
package flipboard.gui;

import flipboard.service.FlipboardManager;

/**
 * Puts the initial caption into the caption field; until show() has built the field it tries
 * again on the next frames.
 */
class InlineFlipUIController$7 implements Runnable {
    static final int MAX_TRIES = 20;

    final InlineFlipUIController controller;
    final FlipboardManager flipboardManager;
    final String caption;
    private int tries;

    InlineFlipUIController$7(InlineFlipUIController controller, FlipboardManager flipboardManager, String caption) {
        this.controller = controller;
        this.flipboardManager = flipboardManager;
        this.caption = caption;
    }

    @Override
    public void run() {
        if (controller.caption != null) {
            controller.caption.setText(caption);
            // The cursor goes to the end so typing continues after the caption.
            controller.caption.setSelection(controller.caption.length());
        } else if (++tries < MAX_TRIES) {
            controller.contentView.post(this);
        }
    }
}
