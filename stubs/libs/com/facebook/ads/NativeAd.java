/*
 * Stand-in for the Facebook Audience Network SDK (not served here): a native ad of a placement.
 * There is no ad service behind it, so loading always answers "no fill" to the listener in field
 * a, on the main thread, as a real load would after its request.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAd implements Ad {
    public AdListener a;
    private final String placementId;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    /**
     * Loads the ad.
     */
    public void a() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (a != null) {
                    a.a(NativeAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    /**
     * The ad's headline: none, as no ad is loaded here.
     */
    public String getAdTitle() {
        return null;
    }

    @Override
    public String toString() {
        return "NativeAd[" + placementId + "]";
    }
}
