/*
 * Reports an ad impression to the ad server as a Flap$RetryRequest. start saves the value, event,
 * timestamp and observer before enqueueing. The buildRequestUrl override targets /impression
 * through buildAdUrl, and the onSuccess and onFailure overrides forward each outcome unchanged to
 * the observer.
 */
package flipboard.service;

import flipboard.model.FLObject;

class Flap$AdImpressionRequest extends Flap$RetryRequest {
    Flap$JSONResultObserver observer;
    private String impressionValue;
    private String impressionEvent;
    private long impressionTimestamp;
    final Flap flap;

    /* package */ Flap$AdImpressionRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    public final Flap$AdImpressionRequest start(String impressionValue, String impressionEvent, long impressionTimestamp, Flap$JSONResultObserver observer) {
        this.impressionValue = impressionValue;
        this.impressionEvent = impressionEvent;
        this.impressionTimestamp = impressionTimestamp;
        this.observer = observer;
        super.enqueue();
        return this;
    }

    @Override
    protected final void onSuccess(FLObject json) {
        observer.notifySuccess(json);
    }

    @Override
    protected final void onFailure(String message) {
        observer.notifyFailure(message);
    }

    @Override
    protected final String buildRequestUrl() {
        // A null impressionEvent drops only that pair from the query; the value and timestamp are
        // still sent.
        return flap.buildAdUrl("/impression", user, "impression_value", impressionValue, "impression_event", impressionEvent, "impression_timestamp", impressionTimestamp);
    }
}
