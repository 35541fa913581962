/*
 * Reports an ad click to the ad server as a Flap$RetryRequest. start saves the click value,
 * timestamp and observer before enqueueing. buildRequestUrl sends them to /click through
 * buildAdUrl, and onSuccess and onFailure pass each outcome straight to the observer.
 */
package flipboard.service;

import flipboard.model.FLObject;

class Flap$AdClickRequest extends Flap$RetryRequest {
    private String clickValue;
    private long clickTimestamp;
    Flap$JSONResultObserver observer;
    final Flap flap;

    /* package */ Flap$AdClickRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    public final Flap$AdClickRequest start(String clickValue, long clickTimestamp, Flap$JSONResultObserver observer) {
        this.clickValue = clickValue;
        this.clickTimestamp = clickTimestamp;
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
        // The long timestamp is written in decimal by appendParams.
        return flap.buildAdUrl("/click", user, "click_value", clickValue, "click_timestamp", clickTimestamp);
    }
}
