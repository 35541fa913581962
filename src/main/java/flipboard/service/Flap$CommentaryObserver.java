/*
 * Success and error callbacks, where the result comes as a plain Object.
 */
package flipboard.service;

/**
 * Receives the CommentaryResult of a commentary or activity request, or the failure message.
 */
public interface Flap$CommentaryObserver {
    void onCommentary(Object result);

    void onError(String errorMessage);
}
