/*
 * Generic success and failure callbacks, where T is the parsed result type.
 */
package flipboard.service;

/**
 * Receives the typed result of a Flap request, or the failure message.
 */
public interface Flap$TypedResultObserver<T> {
    void notifySuccess(T result);

    void notifyFailure(String message);
}
