/*
 * Callback pair for an also-flipped request: one method for success and one for failure.
 */
package flipboard.service;

import flipboard.model.AlsoFlippedResult;

/**
 * Receives the magazines an item was also flipped into, or the failure message.
 */
public interface Flap$AlsoFlippedObserver {
    void notifySuccess(AlsoFlippedResult result);

    void notifyFailure(String message);
}
