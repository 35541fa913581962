/*
 * Each tap on the view it is set on calls the controller's dismiss with false; the clicked view
 * itself is ignored.
 */
package flipboard.gui;

import android.view.View;

/**
 * A tap on the dimmed area above the magazine grid closes the overlay.
 */
class InlineFlipUIController$1 implements View.OnClickListener {
    final InlineFlipUIController controller;

    InlineFlipUIController$1(InlineFlipUIController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        controller.dismiss(false);
    }
}
