/*
 * Fetches a source section from the test server, opens its first article in DetailActivity and
 * finds the FlipmagDetailViewTablet with find, a depth-first search of the window's views. It then
 * plays the page's side of the exchange. It calls the view's WebViewClient with flipmag: and
 * flipboard: command URLs and sends HTML through the JavaScript bridge. After each step it checks
 * the loading flag, the link map, and the intents and audio that step starts. Asynchronous steps
 * are awaited with waitFor, and intents are read one at a time from the activity's shadow.
 */
package flipboard.gui.item;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import flipboard.activities.DetailActivity;
import flipboard.activities.ImagePopupActivity;
import flipboard.app.AppTestBase;
import flipboard.service.Section;
import flipboard.service.audio.MediaPlayerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FlipmagReaderTest extends AppTestBase {
    @Test
    public void articleLoadsAndItsPageCommandsAreHandled() {
        // Committed synchronously, so the setting is stored before the section and the activity
        // are built.
        app().getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE).edit().putBoolean("flipmag_to_flipmag_links", true).commit();
        final Section review = new Section("flipboard/source%2Fexample-review", "The Example Review", "flipboard", null, false);
        manager().user.addPendingSection(review);
        // Items arrive asynchronously; the wait below holds until the article is in the section.
        review.fetchNew(true, null, null);
        waitFor("articles", new Condition() {
            public boolean holds() {
                return review.findItemById("review-1") != null;
            }
        });
        Intent intent = new Intent(app(), DetailActivity.class).putExtra("sid", review.tocSection.remoteid).putExtra("extra_current_item", "review-1");
        final DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        // A one-element array lets the anonymous Condition hand the found view back out.
        final FlipmagDetailViewTablet[] reader = new FlipmagDetailViewTablet[1];
        waitFor("article loading", new Condition() {
            public boolean holds() {
                reader[0] = find(detail.getWindow().getDecorView());
                // Waits past any earlier load until an http address has been loaded.
                return reader[0] != null && shadowOf(reader[0].webView).getLastLoadedUrl() != null
                        && shadowOf(reader[0].webView).getLastLoadedUrl().startsWith("http");
            }
        });
        final FlipmagDetailViewTablet view = reader[0];
        ShadowWebView web = shadowOf(view.webView);
        // The phone form factor is appended to the item's reader address.
        assertEquals(review.findItemById("review-1").sourceMagazineURL + "&formFactor=phone", web.getLastLoadedUrl());
        WebViewClient client = web.getWebViewClient();
        // Loading stays true until the page reports pagination-did-finish.
        assertTrue(view.isLoading);

        // the page is laid out: its links are looked up for their reader pages
        client.shouldOverrideUrlLoading(view.webView, "flipmag:pagination-did-finish");
        assertFalse(view.isLoading);
        ((FlipmagDetailViewTablet$FLBridge) web.getJavascriptInterface("FLBridgeAndroid"))
                .parseHTMLForLinks("<p>See <a href=\"https://review.news.example/review-2\">bread</a>.</p>");
        // Links are resolved in the background; the map fills once the linked item's reader
        // address is known.
        waitFor("reader page of the link", new Condition() {
            public boolean holds() {
                return view.sourceMagazineUrls.containsKey("https://review.news.example/review-2");
            }
        });
        assertEquals(review.findItemById("review-2").sourceMagazineURL, view.sourceMagazineUrls.get("https://review.news.example/review-2"));

        // a link of the article opens, the picture of the page opens zoomable from its place
        client.shouldOverrideUrlLoading(view.webView, "https://review.news.example/review-2");
        Intent link = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("https://review.news.example/review-2"), link.getData());
        String image = server().baseUrl() + "/v1/images/review-1.png";
        // The image's place on the page is sent as URL-encoded JSON in the command.
        client.shouldOverrideUrlLoading(view.webView, "flipmag://showImage?url=" + Uri.encode(image)
                + "&clientRect=" + Uri.encode("{\"left\":10,\"top\":20,\"width\":100,\"height\":50}"));
        Intent zoom = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImagePopupActivity.class.getName(), zoom.getComponent().getClassName());
        assertEquals(image, zoom.getStringExtra("extra_image_url"));
        float density = app().getResources().getDisplayMetrics().density;
        // Each of left, top, width and height is scaled by density and truncated on its own, then
        // width and height are added. At density 1.5 that gives left 15, top 30, right 165 and
        // bottom 105.
        assertEquals(new Rect((int) (10 * density), (int) (20 * density), (int) (10 * density) + (int) (100 * density),
                (int) (20 * density) + (int) (50 * density)), zoom.getParcelableExtra("extra_image_rect"));

        // a place the page cannot tell: the picture opens on its own
        client.shouldOverrideUrlLoading(view.webView, "flipmag://showImage?url=" + Uri.encode(image) + "&clientRect=nowhere");
        // Without a usable place, the image opens in DetailActivity under detail_image_url
        // instead.
        Intent alone = shadowOf(detail).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), alone.getComponent().getClassName());
        assertEquals(image, alone.getStringExtra("detail_image_url"));
        // That command started only one intent.
        assertNull(shadowOf(detail).getNextStartedActivity());

        // the page plays a piece of audio, then starts another with a play action
        final MediaPlayerService player = Robolectric.setupService(MediaPlayerService.class);
        // Binding to the service returns this instance's binder, so the view's commands reach this
        // player.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), MediaPlayerService.class), player.onBind(null));
        client.shouldOverrideUrlLoading(view.webView, "flipboard://audio?audioURL=" + Uri.encode(server().baseUrl() + "/audio/first.mp3"));
        // The first play is awaited before the second command is sent.
        waitFor("first audio", new Condition() {
            public boolean holds() {
                return player.currentSong != null;
            }
        });
        client.shouldOverrideUrlLoading(view.webView, "flipboard://audio?audioURL=" + Uri.encode(server().baseUrl() + "/audio/second.mp3") + "&action=play");
        // Checked without a wait: with action=play, the new URL is already current once the
        // command has been handled.
        assertEquals(server().baseUrl() + "/audio/second.mp3", player.currentSong.url);
    }

    private static FlipmagDetailViewTablet find(View v) {
        if (v instanceof FlipmagDetailViewTablet) {
            return (FlipmagDetailViewTablet) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                FlipmagDetailViewTablet found = find(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
