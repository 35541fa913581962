/*
 * Intercepts links in web views. Those starting "flipboard:" or "flipmag:" lose the scheme and go
 * to handleUrl or handleFlipmagUrl, whose return tells the web view whether the app took the link.
 * handleUrl opens a decoded target through AndroidUtil.openUrl or starts a service login.
 * handleFlipmagUrl takes nothing here, so a subclass that overrides it decides what to do with
 * page commands. The context given at construction is what links are opened from.
 */
package flipboard.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import flipboard.service.FlipboardManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Web view client of the app's article pages. Links of the app's own schemes are handled in the
 * app: "flipboard:" links (handleUrl gets the rest of the link, e.g. "//openUrl?url=..") and the
 * commands an article page sends with "flipmag:" links (handleFlipmagUrl, e.g. "pageready" or
 * "//showImage?url=.."). Other links are left to the subclass.
 */
public class FLWebViewClient extends WebViewClient {
    public static final Log log = Log.getLog("webview");

    protected final Context context;

    public FLWebViewClient(Context context) {
        this.context = context;
    }

    /**
     * True when the link was one of the app's own and has been handled.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // With no link, the web view is left to its default handling.
        if (url == null) {
            return false;
        }
        try {
            if (url.startsWith("flipboard:")) {
                return handleUrl(url.substring("flipboard:".length()), view);
            }
            if (url.startsWith("flipmag:")) {
                return handleFlipmagUrl(url.substring("flipmag:".length()), Uri.parse(url), view);
            }
        } catch (UnsupportedEncodingException e) {
            // A decoding failure still counts as handled, so the web view does not try to load the
            // app's own link.
            log.warning(e);
            return true;
        }
        return false;
    }

    /**
     * A "flipboard:" link: "//openUrl?url=U" opens U, "//showSignIn?service=S" the sign-in of
     * service S. False for any other link.
     */
    protected boolean handleUrl(String url, WebView webView) throws UnsupportedEncodingException {
        if (url.startsWith("//openUrl")) {
            // The target is the rest of the link, so a target with a query of its own stays whole.
            int start = url.indexOf("url=");
            // A link with no "url=" opens nothing but is still reported as handled; decoding
            // treats "+" as a space.
            if (start >= 0) {
                AndroidUtil.openUrl(context, URLDecoder.decode(url.substring(start + 4), "UTF-8"));
            }
            return true;
        }
        if (url.startsWith("//showSignIn")) {
            String service = Uri.parse("flipboard:" + url).getQueryParameter("service");
            // The login starts only from an activity context with a service named; either way the
            // link counts as handled.
            if (service != null && context instanceof Activity) {
                FlipboardManager.instance.startServiceLogin((Activity) context, service);
            }
            return true;
        }
        return false;
    }

    /**
     * A command of an article page ("flipmag:" link); url is the command, uri the whole link.
     * The commands belong to the page's reader, so none is handled here.
     */
    protected boolean handleFlipmagUrl(String url, Uri uri, WebView webView) throws UnsupportedEncodingException {
        return false;
    }
}
