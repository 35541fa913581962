/*
 * Keeps at most one pending ad for a section feed or a franchise in it. The ad is fetched from the
 * ad server and placed a number of pages after the page where the query was made. Page moves
 * (setCurrentPage, updateAds, onPageShown, onPageVisible) count the pages since the last ad, and
 * they start a new query once an ad impression was recorded. recordImpression stores the
 * impression so the next query carries it, and also reports it right away. Query and placement
 * state is guarded by the object lock; network calls and observer notifications run outside that
 * lock.
 */
package flipboard.service;

import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import com.squareup.okhttp.Response;

import flipboard.app.FlipboardApplication;
import flipboard.gui.section.GroupFranchiseMeta;
import flipboard.io.NetworkManager;
import flipboard.model.Ad;
import flipboard.util.Log;
import flipboard.util.Observable;

import java.io.IOException;
import java.util.List;

/**
 * Asks the ad server for ads for one section (or one franchise inside it), hands each ad out once
 * for placement a number of pages ahead, and reports impressions and clicks.
 */
public class FLAdManager extends Observable<FLAdManager, FLAdManager$Message, Object> {
    /**
     * Also used by FLAdManager$LoggingObserver to log failed reports.
     */
    public static final Log log = Log.getLog("ads");

    /**
     * The section feed the ads are for. It is looked up in the user's sections to find the partner
     * id and the subscription status.
     */
    final String feedId;
    public final GroupFranchiseMeta franchiseMeta;
    public int startIndex;
    /**
     * The number of pages moved forward since the last recorded ad impression. It is sent with
     * each query and reset to 0 by recordImpression.
     */
    public int pagesSinceLastAd;
    /**
     * The last page given to setCurrentPage or reset, used to count forward moves.
     */
    private int currentPage;
    /**
     * The page index of the running query. The returned ad is placed min_pages_before_shown pages
     * after it.
     */
    private int queryPage;
    /**
     * The one ad that was fetched but not yet handed out by getAdAsset; null when there is none.
     */
    private Ad pendingAd;
    /**
     * True from the start of a query until its observer hears back, so only one query runs at a
     * time.
     */
    private boolean requestInFlight;
    /**
     * Set when an ad impression is recorded. It tells updateAds to ask for the next ad.
     */
    private boolean needsQuery;
    /**
     * The last impression. Value and event are cleared when the next query takes them, so each
     * impression rides on one query only.
     */
    private String impressionValue;
    private String impressionEvent;
    private long impressionTimestamp;

    private FLAdManager(String feedId, GroupFranchiseMeta franchiseMeta) {
        this.feedId = feedId;
        this.franchiseMeta = franchiseMeta;
    }

    public static FLAdManager forSection(String feedId) {
        return new FLAdManager(feedId, null);
    }

    public static FLAdManager forFranchise(String feedId, GroupFranchiseMeta franchiseMeta) {
        return new FLAdManager(feedId, franchiseMeta);
    }

    /**
     * Reads a preference flag, which is false when it was never set.
     */
    public static boolean isFrequencyCappingDisabled() {
        return FlipboardManager.instance.prefs.getBoolean("disable_frequency_capping", false);
    }

    /**
     * The size an ad page fills: the whole screen.
     */
    public static Point getAdSize() {
        // Width and height are the display metrics in pixels.
        DisplayMetrics metrics = FlipboardApplication.instance.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Asks the ad server for the next ad, unless one is waiting to be placed or a query is already
     * running. The answer is sent to the observers as AD_RECEIVED.
     */
    public final void requestAds(int pageIndex, int pagesRemaining) {
        // The check and the claim happen under one lock, so two callers cannot both start a query.
        // hasPendingAd is synchronized on the same object, and the lock is reentrant.
        synchronized (this) {
            if (requestInFlight || hasPendingAd()) {
                return;
            }
            requestInFlight = true;
            // Starting any query uses up the request made by a recorded impression.
            needsQuery = false;
            queryPage = pageIndex;
        }
        FlipboardManager manager = FlipboardManager.instance;
        User user = manager.user;
        Section section = user.findSection(feedId);
        // If the section is not found, the query goes out with no partner id and no subscription
        // status.
        String partnerId = section != null ? section.meta.partnerId : null;
        String subscriptionStatus = null;
        // Subscription status is sent only when the section has a service and that service has a
        // config.
        if (section != null && section.tocSection.service != null && manager.getConfigService(section.tocSection.service) != null) {
            subscriptionStatus = user.getSubscriptionStatus(section.tocSection.service);
        }
        Flap$TypedResultObserver<Ad> observer = new Flap$TypedResultObserver<Ad>() {
            @Override
            public void notifySuccess(Ad ad) {
                synchronized (FLAdManager.this) {
                    requestInFlight = false;
                    // When there is no ad, or min_pages_before_shown is negative, there is nothing
                    // to place. requestInFlight has already been cleared, so later queries can
                    // still run.
                    if (ad == null || ad.min_pages_before_shown < 0) {
                        return;
                    }
                    ad.setTime(System.currentTimeMillis());
                    // For example, an ad queried at page 4 with min_pages_before_shown 3 is placed
                    // at page 7.
                    ad.setPage(queryPage + ad.min_pages_before_shown);
                    pendingAd = ad;
                }
                // Observers are notified after the lock is released, so their code runs without
                // holding this manager's lock.
                notifyObservers(FLAdManager$Message.AD_RECEIVED, ad);
            }

            @Override
            public void notifyFailure(String message) {
                synchronized (FLAdManager.this) {
                    requestInFlight = false;
                }
                log.info("ad query failed for %s: %s", feedId, message);
            }
        };
        String lastImpressionValue;
        String lastImpressionEvent;
        long lastImpressionTimestamp;
        // The last impression is taken and cleared in one locked step. It is not put back if this
        // query fails.
        synchronized (this) {
            lastImpressionValue = impressionValue;
            lastImpressionEvent = impressionEvent;
            lastImpressionTimestamp = impressionTimestamp;
            impressionValue = null;
            impressionEvent = null;
        }
        Flap$AdQueryRequest request = new Flap$AdQueryRequest(manager, user);
        // A franchise query also sends the franchise id and pagesRemaining; a section query does
        // not send pagesRemaining.
        if (franchiseMeta != null) {
            request.configureWithFranchise(feedId, partnerId, franchiseMeta.franchiseId, false, pagesRemaining, pageIndex,
                    lastImpressionValue, lastImpressionEvent, lastImpressionTimestamp, pagesSinceLastAd, subscriptionStatus,
                    observer, NetworkManager.instance.getNetworkTypeName(), getConnectionSubtype());
        } else {
            request.configure(feedId, partnerId, false, pageIndex, lastImpressionValue, lastImpressionEvent,
                    lastImpressionTimestamp, pagesSinceLastAd, subscriptionStatus, observer,
                    NetworkManager.instance.getNetworkTypeName(), getConnectionSubtype());
        }
    }

    /**
     * An expired ad counts as none, but it is not cleared here; getAdAsset and updateAds drop it.
     */
    public final synchronized boolean hasPendingAd() {
        return pendingAd != null && !pendingAd.isExpired(System.currentTimeMillis());
    }

    /**
     * Returns the waiting ad with the asset that best fills an ad page, placed no earlier than the
     * page after the current one. The ad is handed out once it fits within groupCount pages.
     */
    public final synchronized FLAdManager$AdAsset getAdAsset(int currentIndex, int groupCount) {
        if (!hasPendingAd()) {
            // An expired ad is dropped here, so the next updateAds can query again.
            pendingAd = null;
            return null;
        }
        Ad ad = pendingAd;
        // The ad never goes on or before the current page. For example, an ad at page 7 with
        // currentIndex 9 moves to page 10.
        ad.setPage(Math.max(ad.getPage(), currentIndex + 1));
        // With page 10 and groupCount 8 the ad stays pending. It is still returned, and a later
        // call hands it out once it fits.
        if (ad.getPage() <= groupCount) {
            pendingAd = null;
        }
        Point size = getAdSize();
        // The asset is chosen for the full-screen size from getAdSize.
        return new FLAdManager$AdAsset(ad, ad.getBestAssetToDisplay(size.x, size.y, true));
    }

    /**
     * Only forward moves add to pagesSinceLastAd. Going from page 3 to page 6 adds 3, while going
     * back from 6 to 2 adds nothing and just sets currentPage.
     */
    public final synchronized void setCurrentPage(int page) {
        if (page > currentPage) {
            pagesSinceLastAd += page - currentPage;
        }
        currentPage = page;
    }

    /**
     * Records that the page was seen. An ad page reports the ad's impression and lets the next ad
     * be queried.
     */
    public final void recordImpression(int pageIndex, Ad ad) {
        // Every page view moves the current page, whether it shows an ad or not.
        setCurrentPage(pageIndex);
        if (ad == null) {
            return;
        }
        long now = System.currentTimeMillis();
        synchronized (this) {
            // Resets the counter, keeps the impression for the next query, and marks that a new ad
            // is wanted.
            pagesSinceLastAd = 0;
            impressionValue = ad.impression_value;
            impressionEvent = FLAdManager$ImpressionEvent.IMPRESSION.toString();
            impressionTimestamp = now;
            needsQuery = true;
        }
        // Reported right away, outside the lock, as well as being sent with the next query.
        trackImpression(ad.impression_value, FLAdManager$ImpressionEvent.IMPRESSION, ad.impression_tracking_urls);
    }

    /**
     * Called when a flip onto the page completes.
     */
    public final void onPageShown(int pageIndex) {
        // Never forces a query; one starts only if a recorded impression asked for it.
        updateAds(pageIndex, false);
    }

    /**
     * Called when the page is jumped to.
     */
    public final void onPageVisible(int pageIndex) {
        updateAds(pageIndex, false);
    }

    /**
     * Moves to the page; an expired ad is dropped, and a new ad is asked for when none is waiting
     * and one was shown since the last query, or when forced.
     */
    public final void updateAds(int pageIndex, boolean force) {
        setCurrentPage(pageIndex);
        boolean query;
        synchronized (this) {
            // An expired ad is cleared first so it does not block a new query.
            if (pendingAd != null && pendingAd.isExpired(System.currentTimeMillis())) {
                pendingAd = null;
            }
            // For example, with no pending ad and an impression recorded since the last query, a
            // query starts. A waiting ad blocks even a forced query.
            query = pendingAd == null && (needsQuery || force);
        }
        if (query) {
            // Page moves always send pagesRemaining as 0.
            requestAds(pageIndex, 0);
        }
    }

    /**
     * Drops the waiting ad; with requery set a new ad is asked for from pageIndex.
     */
    public final void reset(int pageIndex, boolean requery) {
        synchronized (this) {
            // needsQuery is cleared, so page moves will not start a query until requery is set or
            // a new impression is recorded.
            pendingAd = null;
            needsQuery = false;
            // A negative pageIndex keeps the current page, and requery then queries from page 0.
            // Setting currentPage here adds nothing to pagesSinceLastAd.
            if (pageIndex >= 0) {
                currentPage = pageIndex;
            }
        }
        if (requery) {
            requestAds(Math.max(pageIndex, 0), 0);
        }
    }

    /**
     * The server report is sent only when clickValue is present; the tracking urls are pinged
     * either way.
     */
    public static void trackClick(String clickValue, List<String> clickTrackingUrls) {
        FlipboardManager manager = FlipboardManager.instance;
        if (clickValue != null) {
            new Flap$AdClickRequest(manager, manager.user).start(clickValue, System.currentTimeMillis(), new FLAdManager$LoggingObserver("click"));
        }
        pingTrackingUrls(clickTrackingUrls);
    }

    /**
     * The server report is sent only when impressionValue is present; the tracking urls are pinged
     * either way.
     */
    public static void trackImpression(String impressionValue, FLAdManager$ImpressionEvent event, List<String> impressionTrackingUrls) {
        FlipboardManager manager = FlipboardManager.instance;
        if (impressionValue != null) {
            new Flap$AdImpressionRequest(manager, manager.user).start(impressionValue, event.toString(), System.currentTimeMillis(), new FLAdManager$LoggingObserver("impression"));
        }
        pingTrackingUrls(impressionTrackingUrls);
    }

    /**
     * Third-party tracking urls are fetched once each; their replies are ignored.
     */
    private static void pingTrackingUrls(final List<String> urls) {
        // A null or empty list starts no background work.
        if (urls == null || urls.isEmpty()) {
            return;
        }
        // The urls are fetched one after another on Flap's executor, so the caller never waits for
        // the network.
        Flap.executor.execute(new Runnable() {
            @Override
            public void run() {
                for (String url : urls) {
                    try {
                        Response response = Flap.executeRequest(NetworkManager.instance.newRequestBuilder().url(url).build(), false);
                        // Closing the body releases the connection without reading its content.
                        response.body().close();
                    } catch (IOException | RuntimeException e) {
                        log.info("tracking url failed: %s: %s", url, e);
                    }
                }
            }
        });
    }

    /**
     * Returns the active network's subtype code, or 0 when there is no connectivity service or no
     * active network.
     */
    private static int getConnectionSubtype() {
        ConnectivityManager connectivity = (ConnectivityManager) FlipboardApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        return info == null ? 0 : info.getSubtype();
    }
}
