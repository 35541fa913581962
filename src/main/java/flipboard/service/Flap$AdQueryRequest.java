/*
 * Requests an ad for a feed position from the ad service and hands the parsed Ad, or an error
 * text, to a typed observer. A caller uses one of two configure methods, which store the query
 * fields and then enqueue the request. The retry base class later calls buildRequestUrl to form
 * the query, then onSuccess or onFailure with the outcome. Franchise and page-count parameters are
 * sent only on the configureWithFranchise path, because plain configure never assigns franchiseId.
 */
package flipboard.service;

import flipboard.json.JsonSerializationWrapper;
import flipboard.model.Ad;
import flipboard.model.FLObject;

class Flap$AdQueryRequest extends Flap$RetryRequest {
    /**
     * May be null; both result callbacks then drop the outcome without notifying anyone.
     */
    Flap$TypedResultObserver<Ad> observer;
    private String feedId;
    private String partnerId;
    private String franchiseId;
    private boolean refresh;
    /**
     * Sent only when franchiseId is non-null.
     */
    private int pagesRemaining;
    private int pageIndex;
    private String impressionValue;
    private String impressionEvent;
    private long impressionTimestamp;
    private int pagesSinceLastAd;
    private String subscriptionStatus;
    private String connectionType;
    private int connectionSubtype;
    final Flap flap;

    Flap$AdQueryRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    /**
     * Same as configure but also sets the franchise fields; enqueue runs last, after every field
     * that buildRequestUrl reads has been assigned.
     */
    public final Flap$AdQueryRequest configureWithFranchise(String feedId, String partnerId, String franchiseId,
            boolean refresh, int pagesRemaining, int pageIndex, String impressionValue, String impressionEvent,
            long impressionTimestamp, int pagesSinceLastAd, String subscriptionStatus,
            Flap$TypedResultObserver<Ad> observer, String connectionType, int connectionSubtype) {
        this.franchiseId = franchiseId;
        this.pagesRemaining = pagesRemaining;
        this.feedId = feedId;
        this.partnerId = partnerId;
        this.refresh = refresh;
        this.pageIndex = pageIndex;
        this.impressionValue = impressionValue;
        this.impressionEvent = impressionEvent;
        this.impressionTimestamp = impressionTimestamp;
        this.pagesSinceLastAd = pagesSinceLastAd;
        this.subscriptionStatus = subscriptionStatus;
        this.observer = observer;
        this.connectionType = connectionType;
        this.connectionSubtype = connectionSubtype;
        super.enqueue();
        return this;
    }

    public final Flap$AdQueryRequest configure(String feedId, String partnerId, boolean refresh, int pageIndex,
            String impressionValue, String impressionEvent, long impressionTimestamp, int pagesSinceLastAd,
            String subscriptionStatus, Flap$TypedResultObserver<Ad> observer, String connectionType,
            int connectionSubtype) {
        this.feedId = feedId;
        this.partnerId = partnerId;
        this.refresh = refresh;
        this.pageIndex = pageIndex;
        this.impressionValue = impressionValue;
        this.impressionEvent = impressionEvent;
        this.impressionTimestamp = impressionTimestamp;
        this.pagesSinceLastAd = pagesSinceLastAd;
        this.subscriptionStatus = subscriptionStatus;
        this.observer = observer;
        this.connectionType = connectionType;
        this.connectionSubtype = connectionSubtype;
        super.enqueue();
        return this;
    }

    @Override
    protected final void onSuccess(FLObject result) {
        if (observer != null) {
            // A reply whose success is false carries its reason under errormessage. A true reply
            // must also hold an ad entry, whose string value is parsed as JSON into an Ad.
            if (result.getBoolean("success")) {
                if (result.containsKey("ad")) {
                    Ad ad = JsonSerializationWrapper.fromJsonString(result.getString("ad"), Ad.class);
                    observer.notifySuccess(ad);
                } else {
                    observer.notifyFailure("No ad key in result object: " + result);
                }
            } else {
                observer.notifyFailure(result.getString("errormessage"));
            }
        }
    }

    @Override
    protected final void onFailure(String errorMessage) { if (observer != null) observer.notifyFailure(errorMessage); }

    @Override
    protected final String buildRequestUrl() {
        // Zero or negative counts are passed as null rather than as a number; for example 3
        // becomes "3" while 0 becomes null.
        String pagesSinceLastAdStr = null;
        if (pagesSinceLastAd > 0) {
            pagesSinceLastAdStr = String.valueOf(pagesSinceLastAd);
        }

        String url;
        // Impression fields, including the timestamp, are added only when a value or an event is
        // present; apart from that, both branches send the same parameters.
        if (impressionValue != null || impressionEvent != null) {
            url = flap.buildAdUrl("/query", user, "feed_id", feedId, "partner_id", partnerId, "page_index", pageIndex, "impression_value", impressionValue, "impression_event", impressionEvent, "impression_timestamp", impressionTimestamp, "pages_since_last_ad", pagesSinceLastAdStr, "subscription_status", subscriptionStatus, "connection_type", this.connectionType, "connection_subtype", this.connectionSubtype);
        } else {
            url = flap.buildAdUrl("/query", user, "feed_id", feedId, "partner_id", partnerId, "page_index", pageIndex, "pages_since_last_ad", pagesSinceLastAdStr, "subscription_status", subscriptionStatus, "connection_type", this.connectionType, "connection_subtype", this.connectionSubtype);
        }
        // These pairs are appended as raw text after the URL the builder returned, so they follow
        // all of its parameters.
        if (franchiseId != null) {
            url += "&franchise_id=" + franchiseId + "&pages_remaining=" + pagesRemaining;
        }

        // Frequency capping is a global FLAdManager switch, not a field of this request.
        if (FLAdManager.isFrequencyCappingDisabled()) {
            url += "&disable_frequency_capping=true";
        }

        // When set, refresh is always the last parameter.
        return refresh ? url + "&refresh=true" : url;
    }
}
