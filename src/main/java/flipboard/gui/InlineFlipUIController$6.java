/*
 * Listener for the create-magazine screen's result that refills the grid from all of the user's
 * magazines.
 */
package flipboard.gui;

import android.app.Activity;
import android.content.Intent;

import flipboard.activities.FlipboardActivity;
import flipboard.service.FlipboardManager;

/**
 * Result of the create-magazine dialog: once a magazine was created, the grid is filled again so
 * the new magazine can be picked.
 */
class InlineFlipUIController$6 implements FlipboardActivity.ActivityResultListener {
    final InlineFlipUIController controller;

    InlineFlipUIController$6(InlineFlipUIController controller) {
        this.controller = controller;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked; a cancelled result or a grid that is already gone
        // changes nothing.
        if (resultCode == Activity.RESULT_OK && controller.magazineGridComponent != null) {
            controller.magazineGridComponent.setMagazines(FlipboardManager.instance.user.getAllMagazines());
        }
    }
}
