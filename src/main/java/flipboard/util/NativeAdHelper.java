/*
 * Wraps each native ad as a native-ad item pointing at a sponsored post that carries the ad's
 * title.
 */
package flipboard.util;

import com.facebook.ads.NativeAd;

import flipboard.model.FeedItem;

/**
 * Turns a Facebook native ad into a feed item: a "native-ad" item carrying, as refersTo, the
 * sponsored post the section lays out under the ad label.
 */
public class NativeAdHelper {
    private static int adCount;

    public static FeedItem toFeedItem(NativeAd ad) {
        int number;
        synchronized (NativeAdHelper.class) {
            // Incremented under the class lock so concurrent calls get distinct numbers; the third
            // ad becomes "native-ad-3", referring to "native-ad-post-3".
            number = ++adCount;
        }
        FeedItem post = new FeedItem();
        post.type = "post";
        post.id = "native-ad-post-" + number;
        post.title = ad.getAdTitle();
        post.sponsored = true;

        FeedItem item = new FeedItem();
        item.type = "native-ad";
        item.id = "native-ad-" + number;
        item.sponsored = true;
        item.refersTo = post;
        return item;
    }
}
