/*
 * Listener for a native ad load. It inserts the ad, converted to a feed item, at the front of the
 * fragment's ungrouped items and reports the outcome in the activity's message bar.
 */
package flipboard.gui.section;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.util.NativeAdHelper;

final class SectionFragment$31 implements AdListener {
    SectionFragment$31(SectionFragment fragment, NativeAd ad) {
        this.fragment = fragment;
        this.ad = ad;
        // The activity is captured once here, and every later callback uses this reference.
        activity = (FlipboardActivity) fragment.getActivity();
    }

    final SectionFragment fragment;
    final NativeAd ad;
    FlipboardActivity activity;

    /**
     * Logs the clicked ad and shows a success message.
     */
    public final void a(final Ad clickedAd) {
        System.out.println((new StringBuilder("Ad clicked: ")).append(clickedAd).toString());
        activity.getMessageBar().show(R.drawable.toast_success_icon, "Native ad clicked");
    }

    public final void a() {
        fragment.ungroupedItems.add(0, NativeAdHelper.toFeedItem(ad));
        activity.getMessageBar().show(R.drawable.toast_success_icon, "Successfully inserted ad");
    }

    /**
     * Logs the failed ad with two fields of the error, then still inserts the stored ad at the
     * front and shows an error-icon message.
     */
    public final void a(Ad failedAd, AdError error) {
        System.out.println((new StringBuilder("Error: ")).append(failedAd).append(" - ").append(error.h).append(" (").append(error.g).append(")").toString());
        fragment.ungroupedItems.add(0, NativeAdHelper.toFeedItem(ad));
        activity.getMessageBar().show(R.drawable.toast_error_icon, "No ad from Facebook, inserting fake ad");
    }
}
