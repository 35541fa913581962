/*
 * Renders a web item by loading its sourceURL into a WebView that fills the page. The WebView is
 * created on the first bind and reused afterwards, so later binds only load a new URL.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import flipboard.gui.item.ItemView;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * A web item: the item's page, loaded into a full-page web view.
 */
public class WebItemView extends FrameLayout implements ItemView {
    WebView webView;
    private FeedItem item;

    public WebItemView(Context context) {
        super(context);
    }

    @Override
    public void bindItem(Section section, FeedItem item) {
        this.item = item;
        setTag(item);
        // Creates the WebView only once; every later bind reuses the same instance.
        if (webView == null) {
            // made here, on the UI thread, rather than where the page is built
            webView = new WebView(getContext());
            // Setting a WebViewClient keeps link navigation inside this WebView instead of handing
            // it to another app.
            webView.setWebViewClient(new WebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);
            addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // A null sourceURL loads nothing, so the WebView keeps any page from an earlier bind.
        if (item.sourceURL != null) {
            webView.loadUrl(item.sourceURL);
        }
    }

    @Override
    public FeedItem getItem() {
        return item;
    }
}
