/*
 * Observer of the create-magazine request: it copies the returned fields into a new Magazine, adds
 * it to the user, then hands the UI step to the main thread; failures are logged before their UI
 * step is posted.
 */
package flipboard.gui;

import flipboard.model.FLObject;
import flipboard.model.Magazine;
import flipboard.service.Flap$JSONResultObserver;
import flipboard.service.FlipboardManager;

import java.util.Map;

/**
 * Result of creating the picked placeholder magazine on the server: on success the magazine joins
 * the user's magazines and the item is flipped into it, on failure an error is shown. Both run on the UI thread.
 */
class InlineFlipUIController$5 implements Flap$JSONResultObserver {
    final InlineFlipUIController controller;
    final FlipboardManager flipboardManager;

    InlineFlipUIController$5(InlineFlipUIController controller, FlipboardManager flipboardManager) {
        this.controller = controller;
        this.flipboardManager = flipboardManager;
    }

    @Override
    public void notifySuccess(FLObject result) {
        // The result may carry the magazine under a magazine key or be the magazine itself; a
        // non-map value under that key falls back to the whole result.
        FLObject data = result.get("magazine") instanceof Map ? new FLObject((Map<String, ?>) result.get("magazine")) : result;
        Magazine magazine = new Magazine();
        magazine.title = data.getString("title");
        magazine.remoteid = data.getString("remoteid");
        magazine.magazineTarget = data.getString("magazineTarget");
        magazine.magazineVisibility = data.getString("magazineVisibility");
        // A missing service defaults to flipboard.
        magazine.service = data.getString("service", "flipboard");
        magazine.magazineCategory = data.getString("magazineCategory");
        // Added on the thread the result arrives on, before the UI runnable is posted.
        flipboardManager.user.addMagazine(magazine);
        flipboardManager.runOnUiThread(new InlineFlipUIController$5$1(this, magazine));
    }

    @Override
    public void notifyFailure(String message) {
        InlineFlipUIController.log.info("Creating magazine failed: %s", message);
        flipboardManager.runOnUiThread(new InlineFlipUIController$5$2(this));
    }
}
