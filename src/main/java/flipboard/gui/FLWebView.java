/*
 * Web view that turns on JavaScript and DOM storage in every constructor, plus a helper that
 * extends a user agent string with platform and device details.
 */
package flipboard.gui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView of the app's article reader, with JavaScript on for its page bridge.
 */
public class FLWebView extends WebView {

    public FLWebView(Context context) {
        super(context);
        init();
    }

    public FLWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FLWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }

    /**
     * The web view's user agent with the system version and the device appended, as the app's
     * pages send it.
     */
    public static String toFlipboardUserAgent(String userAgent) {
        // E.g. base UA, release R, SDK level S, maker M and model D give UA/R(S)/M/D.
        return userAgent + "/" + Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")/" + Build.MANUFACTURER + "/" + Build.MODEL;
    }
}
