/*
 * Runs the tablet flipmag view's WebView: it reports page size back into the view, routes link
 * taps, serves bundled font files to the page, and acts on command URLs that page script sends. It
 * overrides the parent's handleUrl and handleFlipmagUrl hooks, calls each parent version first,
 * and acts only when that returns false. Every handler returns true, so the WebView never
 * navigates on its own. All state lives in the owning view: its webView, item, audio manager and
 * observer, source-magazine URL map, social bar styles and loading flag.
 */
package flipboard.gui.item;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import flipboard.activities.DetailActivityStayOnRotation;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.ImagePopupActivity;
import flipboard.activities.VideoActivity;
import flipboard.app.R;
import flipboard.gui.FLToast;
import flipboard.io.UsageEventV1;
import flipboard.service.FlipboardManager;
import flipboard.service.audio.MediaPlayerService;
import flipboard.usage.UsageEvent;
import flipboard.usage.UsageEvent$CommonEventData;
import flipboard.usage.UsageEvent$EventAction;
import flipboard.usage.UsageEvent$EventCategory;
import flipboard.usage.UsageTracker;
import flipboard.util.AndroidUtil;
import flipboard.util.FLWebViewClient;
import flipboard.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebView client bound to one FlipmagDetailViewTablet; it holds no state of its own beyond that
 * reference.
 */
class FlipmagDetailViewTablet$FlipmagWebViewClient extends FLWebViewClient {
    /**
     * Owning view whose fields each callback reads and writes.
     */
    final FlipmagDetailViewTablet tablet;

    public FlipmagDetailViewTablet$FlipmagWebViewClient(FlipmagDetailViewTablet flipmagDetailViewTablet, Context context) {
        super(context);
        this.tablet = flipmagDetailViewTablet;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The typeof guard makes this a no-op when the page has not defined FLBridgeAndroid or its
        // setter, so pages without the bridge load without script errors.
        this.tablet.webView.loadUrl("javascript:if(typeof FLBridgeAndroid !== \"undefined\"){if(FLBridgeAndroid.setContentHeight){FLBridgeAndroid.setContentHeight(document.body.scrollHeight)}}");
        this.tablet.webView.loadUrl("javascript:if(typeof FLBridgeAndroid !== \"undefined\"){if(FLBridgeAndroid.setContentWidth){FLBridgeAndroid.setContentWidth(document.body.scrollWidth)}}");
        // The source-magazine URL map is requested only when flipmag-to-flipmag links are on;
        // shouldOverrideUrlLoading also checks this flag before using that map.
        if (this.tablet.flipmagToFlipmagLinks) {
            FlipmagDetailViewTablet.requestSourceMagazineUrls(this.tablet);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Clears the spinner after the parent's error handling, so a failed load does not leave
        // the view looking busy.
        this.tablet.hideLoadingIndicator();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Cart tracking runs before any routing, so a URL like "...?flipCart=1&x=2" bumps the
        // global cart count and submits an add_to_cart event with the item's partner id, source
        // URL and id even when the link is then handled elsewhere.
        if (url != null && url.contains("flipCart=1")) {
            FlipboardManager.instance.cartAddCount++;
            UsageEvent usageEvent = new UsageEvent(UsageEvent$EventAction.add_to_cart, UsageEvent$EventCategory.general);
            usageEvent.set(UsageEvent$CommonEventData.item_partner_id, this.tablet.item.getPartnerID());
            usageEvent.set(UsageEvent$CommonEventData.url, this.tablet.item.sourceURL);
            usageEvent.set(UsageEvent$CommonEventData.item_id, this.tablet.item.id);
            usageEvent.submit();
        }
        // The link is opened only when the parent did not handle it and the view is not loading;
        // taps during loading are dropped. Either way true is returned, so the WebView itself
        // never follows the link.
        if (!super.shouldOverrideUrlLoading(view, url) && !this.tablet.isLoading) {
            // A link opens as a source magazine only when the global setting, this view's flag and
            // a non-null map holding the exact URL as a key all agree; otherwise it opens as a
            // normal URL under the item's section.
            if (FlipboardManager.instance.openLinksInFlipmag && this.tablet.flipmagToFlipmagLinks
                    && this.tablet.sourceMagazineUrls != null && this.tablet.sourceMagazineUrls.containsKey(url)) {
                AndroidUtil.openSourceMagazineUrl(this.tablet.getContext(), this.tablet.sourceMagazineUrls.get(url));
            } else {
                AndroidUtil.openUrl(this.tablet.getContext(), url, this.tablet.item.sectionID);
            }
        }
        return true;
    }

    /**
     * Lists the assets "fonts" folder on every call and matches the exact file name; a listing
     * failure throws IOException to the caller.
     */
    private boolean isFontAsset(String alphabetName) throws IOException {
        return Arrays.asList(this.tablet.getResources().getAssets().list("fonts")).contains(alphabetName);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Only requests whose URL contains "/assets/fonts/" are served from app assets; all others
        // get the parent's default response.
        if (url.contains("/assets/fonts/")) {
            try {
                // The file name is everything after the last slash, e.g.
                // ".../assets/fonts/Serif.otf" gives "Serif.otf".
                String alphabetName = url.substring(url.lastIndexOf("/") + 1);
                if (isFontAsset(alphabetName)) {
                    return new WebResourceResponse("text/css", "UTF-8", this.tablet.getContext().getAssets().open("fonts/" + alphabetName));
                }
                // Falls back to the other font format, e.g. "Serif.otf" is retried as "Serif.ttf";
                // a name with neither extension is unchanged, so the second lookup repeats the
                // first.
                if (alphabetName.endsWith(".otf")) {
                    alphabetName = alphabetName.replace(".otf", ".ttf");
                } else {
                    alphabetName = alphabetName.replace(".ttf", ".otf");
                }
                if (isFontAsset(alphabetName)) {
                    return new WebResourceResponse("text/css", "UTF-8", this.tablet.getContext().getAssets().open("fonts/" + alphabetName));
                }
            } catch (IOException ex) {
                // A failed listing or open is logged, and the request falls through to the
                // parent's default handling.
                Log.main.warn(ex);
            }
        }
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    protected final boolean handleUrl(String url, WebView webView) throws UnsupportedEncodingException {
        // Only "//audio" URLs the parent declined are handled here; every path, audio or not,
        // returns true.
        if (!super.handleUrl(url, webView) && url.startsWith("//audio")) {
            Uri audioUri = Uri.parse("flipboard:" + url);
            String rawAudioUri = audioUri.getQueryParameter("audioURL");
            String audioUrl = null;
            // Manual fallback: the raw, undecoded text after the 9 characters of "audioURL=" up to
            // the next '&' or the end, e.g. "//audio?x=1&audioURL=a.mp3&t=2" gives "a.mp3".
            if (rawAudioUri == null && url.contains("audioURL=")) {
                int start = url.indexOf("audioURL=") + 9;
                if (start >= 0) {
                    int end = url.indexOf("&", start);
                    if (end >= 0) {
                        audioUrl = url.substring(start, end);
                    } else {
                        audioUrl = url.substring(start);
                    }
                }
            } else if (rawAudioUri != null) {
                try {
                    audioUrl = URLDecoder.decode(rawAudioUri, "UTF-8");
                } catch (IllegalArgumentException ex) {
                    // A malformed percent escape makes URLDecoder throw; it is logged and audioUrl
                    // stays null.
                    Log.main.warn(ex);
                }
            }
            String action = audioUri.getQueryParameter("action");
            // Manual scan for "action=" (7 characters) up to the next '&' or end, skipped for URLs
            // beginning "//audio?title=".
            if (action == null && !url.startsWith("//audio?title=")) {
                int start = url.indexOf("action=");
                if (start >= 0) {
                    start += 7;
                    int end = url.indexOf("&", start);
                    if (end >= 0) {
                        action = url.substring(start, end);
                    } else {
                        action = url.substring(start);
                    }
                }
            }
            // With neither a URL nor an action there is nothing to do, so an error toast is shown;
            // the view's context must be a FlipboardActivity for this cast.
            if (audioUrl == null && action == null) {
                FLToast.showError((FlipboardActivity) this.tablet.getContext(), this.tablet.getResources().getString(R.string.audio_not_playable));
                return true;
            }
            if (this.tablet.audioManager == null) {
                Intent ringtoneIntent = new Intent();
                ringtoneIntent.setAction("android.intent.action.VIEW");
                ringtoneIntent.setDataAndType(Uri.parse(audioUrl), "audio/*");
                this.tablet.getContext().startActivity(ringtoneIntent);
                this.tablet.webView.loadUrl("javascript:FLAudioPlaybackDidFinish()");
            } else {
                // The observer is created once per view and captures the audioUrl of that first
                // call; later audio URLs reuse it.
                if (this.tablet.audioObserver == null) {
                    this.tablet.audioObserver = new FlipmagDetailViewTablet$FlipmagWebViewClient$1(this, audioUrl);
                    this.tablet.audioManager.addObserver(this.tablet.audioObserver);
                }
                // No action means start playback: an item with inline items and a section id is
                // played as a whole in its section; otherwise the single URL plays with title and
                // artist taken from the query.
                if (action == null) {
                    if (this.tablet.item != null && this.tablet.item.inlineItems != null && this.tablet.item.inlineItems.size() > 0 && this.tablet.item.sectionID != null) {
                        this.tablet.audioManager.playItem(this.tablet.item, this.tablet.flipboardManager.user.findSection(this.tablet.item.sectionID), "playFromFlipmag");
                    } else {
                        this.tablet.audioManager.playUrl(audioUrl, audioUri.getQueryParameter("title"), audioUri.getQueryParameter("artist"), "playFromFlipmag");
                    }
                } else if (action.equals("pause")) {
                    this.tablet.audioManager.pause("pauseFromFlipmag");
                } else if (action.equals("play")) {
                    // Play is ignored until the media service is connected; it resumes when the
                    // current song has this URL and otherwise starts the new URL.
                    if (this.tablet.audioManager.isServiceConnected()) {
                        MediaPlayerService mediaPlayer = this.tablet.audioManager.mediaPlayerService;
                        if (mediaPlayer.currentSong == null || !mediaPlayer.currentSong.url.equals(audioUrl)) {
                            mediaPlayer.play(audioUrl, null, null);
                        } else {
                            mediaPlayer.resume();
                        }
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Override
    protected final boolean handleFlipmagUrl(String url, Uri uri, WebView view) throws UnsupportedEncodingException {
        if (!super.handleFlipmagUrl(url, uri, view)) {
            // Runs before every command: content height is the WebView's CSS-pixel height times
            // density, rounded up, e.g. 333 at density 1.5 gives 499.5, set as 500.
            this.tablet.setContentHeight((int) Math.ceil((double) (((float) this.tablet.webView.getContentHeight()) * this.tablet.density)));
            // Pagination end hides the spinner, asks the page for its width and, only with flipmag
            // links on, sends the page HTML back for link parsing.
            if (url.equals("pagination-did-finish")) {
                this.tablet.hideLoadingIndicator();
                this.tablet.webView.loadUrl("javascript:FLBridgeAndroid.setContentWidth(document.body.scrollWidth)");
                if (this.tablet.flipmagToFlipmagLinks) {
                    this.tablet.webView.loadUrl("javascript:FLBridgeAndroid.parseHTMLForLinks(document.getElementsByTagName('html')[0].innerHTML)");
                }
            } else if (url.equals("pageready")) {
                System.out.println("Page ready");
                // Load time is timed only when the last tapped article id equals this item's id
                // and the tap time is positive; resetting the tap time to 0 makes each tap report
                // once.
                boolean articleTapped = false;
                if (!(UsageTracker.lastFlipmagArticleTapItemId == null || this.tablet.item == null || !this.tablet.item.id.equals(UsageTracker.lastFlipmagArticleTapItemId))) {
                    articleTapped = true;
                }
                if (articleTapped && UsageTracker.lastFlipmagArticleTap > 0) {
                    long loadTime = System.currentTimeMillis() - UsageTracker.lastFlipmagArticleTap;
                    // The timing name records whether the item has non-empty escaped article
                    // markup.
                    String loadType = "flipmag_load_no_aml";
                    if (this.tablet.item.articleMarkupEscaped != null && this.tablet.item.articleMarkupEscaped.length() > 0) {
                        loadType = "flipmag_load_with_aml";
                    }
                    UsageEventV1.submitTiming(loadType, loadTime);
                    UsageTracker.lastFlipmagArticleTap = 0;
                }
            } else if (url.startsWith("//log?msg=")) {
                // log messages from the page are not used
            } else if (url.startsWith("//play-video")) {
                String videoUrl = url.substring(12);
                Intent videoIntent = new Intent(this.tablet.getContext(), VideoActivity.class);
                videoIntent.putExtra("uri", Uri.parse("flvideo://" + ((videoUrl.endsWith(".mp4") || videoUrl.contains("html5")) ? "h264" : "video") + videoUrl));
                this.tablet.getContext().startActivity(videoIntent);
            } else if (url.startsWith("//showHTML")) {
                Intent htmlTextIntent = new Intent(this.tablet.getContext(), DetailActivityStayOnRotation.class);
                // Passes the rest of the URL, with the "//showHTML?url=" prefix removed and not
                // decoded, to the detail activity.
                htmlTextIntent.putExtra("flipmag_show_html", url.replace("//showHTML?url=", ""));
                this.tablet.getContext().startActivity(htmlTextIntent);
            } else if (url.startsWith("//showImage")) {
                try {
                    String imageUrl = uri.getQueryParameter("url");
                    String clientRectUrlEncoded = uri.getQueryParameter("clientRect");
                    // Without a clientRect the image opens in the plain detail view; with one, its
                    // left, top, width and height in CSS pixels are scaled by density, e.g. left
                    // 10, width 100 at density 2 give a Rect from 20 to 220.
                    if (clientRectUrlEncoded == null) {
                        FlipmagDetailViewTablet.showImageDetail(this.tablet, imageUrl);
                    } else {
                        try {
                            JSONObject clientRectJsonObj = new JSONObject(clientRectUrlEncoded);
                            float density = this.tablet.getContext().getResources().getDisplayMetrics().density;
                            int left = (int) (((float) clientRectJsonObj.getInt("left")) * density);
                            int top = (int) (((float) clientRectJsonObj.getInt("top")) * density);
                            int width = (int) (((float) clientRectJsonObj.getInt("width")) * density);
                            int height = (int) (density * ((float) clientRectJsonObj.getInt("height")));
                            Rect clientRect = new Rect(left, top, left + width, top + height);
                            Intent intent = new Intent(this.tablet.getContext(), ImagePopupActivity.class);
                            intent.putExtra("extra_image_url", imageUrl);
                            intent.putExtra("extra_image_rect", clientRect);
                            intent.putExtra("extra_background_color", this.tablet.getResources().getColor(R.color.background_light));
                            this.tablet.getContext().startActivity(intent);
                            ((Activity) this.context).overridePendingTransition(0, 0);
                        } catch (JSONException e) {
                            // Malformed or incomplete rect JSON falls back to the plain image
                            // detail view.
                            log.warn(e);
                            FlipmagDetailViewTablet.showImageDetail(this.tablet, imageUrl);
                        }
                    }
                } catch (IllegalArgumentException ex) {
                    // Query parsing errors are logged and no image is shown.
                    Log.main.warn(ex);
                }
            } else if (url.startsWith("//update-pagecount?pageCount=")) {
                try {
                    // Skips the 29 characters of "//update-pagecount?pageCount="; the count is
                    // parsed only as a check, and a non-number skips the size requests with a
                    // warning.
                    Integer.parseInt(url.substring(29));
                    this.tablet.webView.loadUrl("javascript:FLBridgeAndroid.setContentHeight(document.body.scrollHeight)");
                    this.tablet.webView.loadUrl("javascript:FLBridgeAndroid.setContentWidth(document.body.scrollWidth)");
                } catch (NumberFormatException e) {
                    log.warn(e);
                }
            } else if (url.startsWith("//update-pageindex?pageIndex=")) {
                try {
                    // Skips the 29 characters of "//update-pageindex?pageIndex="; the parsed index
                    // is discarded.
                    Integer.parseInt(url.substring(29));
                } catch (NumberFormatException e) {
                    log.warn(e);
                }
            } else if (url.startsWith("//update-snapshot?pageIndex=")) {
                try {
                    // Skips the 28 characters of "//update-snapshot?pageIndex="; the snapshot
                    // refreshes only when the index parses.
                    Integer.parseInt(url.substring(28));
                    FlipmagDetailViewTablet.updateSnapshot();
                } catch (NumberFormatException e) {
                    log.warn(e);
                }
            } else if (url.startsWith("//update-stats?stats=")) {
                // stats updates are not used
            } else if (url.startsWith("//set-socialbar-styles?barstyles=")) {
                try {
                    // Skips the 33 characters of "//set-socialbar-styles?barstyles=" and decodes a
                    // JSON object whose keys must be integers, e.g. {"0":"dark"} stores 0 ->
                    // "dark"; any error stops the loop, keeping entries stored before it.
                    JSONObject styles = new JSONObject(URLDecoder.decode(url.substring(33), "UTF-8"));
                    Iterator<String> keys = styles.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        this.tablet.socialBarStyles.put(Integer.parseInt(key), styles.get(key).toString());
                    }
                } catch (Exception e) {
                    Log.main.warn(e);
                }
            } else if (url.startsWith("//request-jsonp?url=")) {
                try {
                    URLDecoder.decode(url.substring(20), "UTF-8");
                } catch (IllegalArgumentException e) {
                    Log.main.warn(e);
                }
            }
        }
        // Returns true on every path, so each flipmag URL counts as consumed whether or not a
        // branch matched.
        return true;
    }
}
