/*
 * Receives the result of each image upload started from shareToMagazine and holds what the flip
 * needs to continue: the relogin observer, the target list, the caption and the magazine. Both
 * callbacks post their work to the UI thread, because that work touches the controller's views and
 * map.
 */
package flipboard.gui;

import flipboard.model.FLObject;
import flipboard.model.Magazine;
import flipboard.service.Flap;
import flipboard.service.Flap$JSONResultObserver;
import flipboard.service.FlipboardManager;
import flipboard.service.ServiceReloginObserver;

import java.util.List;

class InlineFlipUIController$4 implements Flap$JSONResultObserver {
    final InlineFlipUIController controller;
    final ServiceReloginObserver observer;
    final List targets;
    final String caption;
    final Magazine magazine;

    InlineFlipUIController$4(InlineFlipUIController controller, ServiceReloginObserver observer, List targets, String caption, Magazine magazine) {
        this.controller = controller;
        this.observer = observer;
        this.targets = targets;
        this.caption = caption;
        this.magazine = magazine;
    }

    @Override
    public void notifySuccess(FLObject object) {
        // Passes itself as the upload observer, so the next upload also reports back here.
        FlipboardManager.instance.runOnUiThread(new InlineFlipUIController$4$1(this, object, this));
    }

    @Override
    public void notifyFailure(String message) {
        InlineFlipUIController.log.info("Uploading image failed: %s", message);
        FlipboardManager.instance.runOnUiThread(new InlineFlipUIController$4$2(this));
    }
}
