/*
 * Reports an ad metric with its duration to the ad server as a Flap$RetryRequest. start saves the
 * fields and observer before enqueueing. The buildRequestUrl override targets /metric through
 * buildAdUrl, and the onSuccess and onFailure overrides forward each outcome unchanged to the
 * observer.
 */
package flipboard.service;

import flipboard.model.FLObject;

class Flap$AdMetricRequest extends Flap$RetryRequest {
    private String metricValue;
    private long metricDuration;
    private long metricTimestamp;
    Flap$JSONResultObserver observer;
    final Flap flap;

    /* package */ Flap$AdMetricRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    public final Flap$AdMetricRequest start(String metricValue, long metricDuration, long metricTimestamp, Flap$JSONResultObserver observer) {
        this.metricValue = metricValue;
        this.metricDuration = metricDuration;
        this.metricTimestamp = metricTimestamp;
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
        // Duration and timestamp are appended as plain decimal numbers, in the order given.
        return flap.buildAdUrl("/metric", user, "metric_value", metricValue, "metric_duration", metricDuration, "metric_timestamp", metricTimestamp);
    }
}
