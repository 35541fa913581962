/*
 * Delayed runnable posted by refreshPages(int); when it runs it calls refreshPages() on the
 * flipper.
 */
package flipboard.gui.flipping;

/**
 * Refreshes the pages of the flipper after a delay.
 */
class FlipTransitionBase$1 implements Runnable {
    final FlipTransitionBase flipper;

    FlipTransitionBase$1(FlipTransitionBase flipper) {
        this.flipper = flipper;
    }

    @Override
    public void run() {
        flipper.refreshPages();
    }
}
