/*
 * Task posted from onLayout that loads the pending article URL once the view has been laid out. It
 * then clears the URL so later layouts do not load it again.
 */
package flipboard.gui.item;

class FlipmagDetailViewTablet$6 implements Runnable {
    final FlipmagDetailViewTablet tablet;

    FlipmagDetailViewTablet$6(FlipmagDetailViewTablet flipmagDetailViewTablet) {
        this.tablet = flipmagDetailViewTablet;
    }

    @Override
    public void run() {
        if (this.tablet.pendingUrl != null) {
            this.tablet.loadPage(this.tablet.pendingUrl);
            FlipmagDetailViewTablet.clearPendingUrl(this.tablet);
        }
    }
}
