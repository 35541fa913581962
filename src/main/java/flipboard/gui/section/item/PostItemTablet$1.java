/*
 * Delayed task that PostItemTablet.showHints posts: if the card shows the curator pin and measure
 * has already found that view, it asks HintManager to show the "curatorButton" hint anchored on
 * the pin.
 */
package flipboard.gui.section.item;

import flipboard.service.HintManager;

class PostItemTablet$1 implements Runnable {
    final PostItemTablet tablet;

    PostItemTablet$1(PostItemTablet tablet) {
        this.tablet = tablet;
    }

    @Override
    public void run() {
        if(this.tablet.showCurator && this.tablet.curatorImageView != null) {
            HintManager.instance.showHint(this.tablet.curatorImageView, "curatorButton");
        }

    }
}
