/*
 * Handles one successful image upload on the UI thread. The returned short URL must still be a key
 * in the controller's shortUrlMap. Removing that key marks the entry done, and uploadImagesAndFlip
 * is called again with the reduced map and the same observers.
 */
package flipboard.gui;

import flipboard.model.FLObject;
import flipboard.service.Flap;
import flipboard.service.Flap$JSONResultObserver;
import flipboard.util.ShareHelper;

class InlineFlipUIController$4$1 implements Runnable {
    final InlineFlipUIController$4 parent;
    final FLObject object;
    final Flap$JSONResultObserver observer;

    InlineFlipUIController$4$1(InlineFlipUIController$4 parent, FLObject object, Flap$JSONResultObserver observer) {
        this.parent = parent;
        this.object = object;
        this.observer = observer;
    }

    @Override
    public void run() {
        String url = object.getString("result");
        // A null map or an unknown URL goes to the parent's notifyFailure, which shows the upload
        // error and dismisses.
        if (parent.controller.shortUrlMap == null || parent.controller.shortUrlMap.remove(url) == null) {
            parent.notifyFailure("got unexpected short url: " + url);
            return;
        }
        ShareHelper.uploadImagesAndFlip(observer, parent.observer, parent.controller.shortUrlMap, parent.targets, parent.caption, parent.controller.itemId, parent.magazine.service, parent.controller.sourceUrl, parent.controller.section, parent.controller.activity);
    }
}
