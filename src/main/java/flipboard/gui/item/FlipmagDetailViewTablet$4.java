/*
 * Runnable that runs the script assembled by loadPage in the web view and then loads the article
 * URL.
 */
package flipboard.gui.item;

class FlipmagDetailViewTablet$4 implements Runnable {
    final StringBuilder javascript;
    final String url;
    final FlipmagDetailViewTablet tablet;

    FlipmagDetailViewTablet$4(FlipmagDetailViewTablet flipmagDetailViewTablet, StringBuilder stringBuilder, String url) {
        this.tablet = flipmagDetailViewTablet;
        this.javascript = stringBuilder;
        this.url = url;
    }

    @Override
    public void run() {
        // The order is kept: the script runs in the current page before the article load is
        // requested.
        this.tablet.webView.loadUrl("javascript:" + this.javascript.toString());
        this.tablet.webView.loadUrl(this.url);
    }
}
