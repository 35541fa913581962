/*
 * Callbacks for a static file fetch, with each outcome going to its own method.
 */
package flipboard.service;

/**
 * Receives the outcome of a static file fetch: whether the local copy changed, the server being
 * down for maintenance, or a failure.
 */
public interface Flap$StaticFileObserver {
    void notifyResult(boolean changed);

    void notifyUnavailable(String reason);

    void notifyFailure(String message);
}
