/*
 * Object exposed to page scripts as FLBridgeAndroid. The page reports its scroll size and its
 * article HTML through it, and the results go into the owning view's state.
 */
package flipboard.gui.item;

import android.util.FloatMath;
import android.webkit.JavascriptInterface;

class FlipmagDetailViewTablet$FLBridge {
    final FlipmagDetailViewTablet tablet;

    FlipmagDetailViewTablet$FLBridge(FlipmagDetailViewTablet flipmagDetailViewTablet) {
        this.tablet = flipmagDetailViewTablet;
    }

    @JavascriptInterface
    public void log(String msg) {
        // messages from the page are ignored
    }

    @JavascriptInterface
    public void setContentHeight(String h) {
        // The page reports CSS pixels, so the value is multiplied by density and rounded up to
        // device pixels; for example, "1000" at density 1.5 becomes 1500.
        this.tablet.setContentHeight((int) FloatMath.ceil(((float) Integer.parseInt(h)) * this.tablet.density));
    }

    @JavascriptInterface
    public void setContentWidth(String w) {
        this.tablet.setContentWidth((int) Math.ceil((double) (((float) Integer.parseInt(w)) * this.tablet.density)));
    }

    @JavascriptInterface
    public void parseHTMLForLinks(String html) {
        int searchStartIndex = 0;
        while (true) {
            int index = html.indexOf("<a href=\"", searchStartIndex);
            if (index < 0) {
                break;
            }
            // Skips the 9 characters of the <a href=" marker. In <a href="x">, the URL starts at
            // index 9 and the closing quote is at 10, giving x.
            int urlStart = index + 9;
            // The next search resumes from this closing quote.
            searchStartIndex = html.indexOf("\"", urlStart);
            FlipmagDetailViewTablet.addLink(this.tablet, html.substring(urlStart, searchStartIndex));
        }
        // Lookups start only after every link in this HTML has been collected.
        FlipmagDetailViewTablet.requestSourceMagazineUrls(this.tablet);
    }
}
