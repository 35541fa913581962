/*
 * Result observer for ad click and impression reports that are sent without waiting for the
 * answer.
 */
package flipboard.service;

import flipboard.model.FLObject;

/**
 * Observer of an ad report: the ad server's answer is not used, a failure is only logged.
 */
class FLAdManager$LoggingObserver implements Flap$JSONResultObserver {
    /**
     * A label, "click" or "impression" as FLAdManager uses it, that goes into the failure log
     * line.
     */
    private final String what;

    FLAdManager$LoggingObserver(String what) {
        this.what = what;
    }

    @Override
    public void notifySuccess(FLObject result) {
    }

    @Override
    public void notifyFailure(String message) {
        FLAdManager.log.info("ad %s report failed: %s", what, message);
    }
}
