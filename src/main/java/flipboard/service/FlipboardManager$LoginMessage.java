package flipboard.service;

/**
 * Outcome of a sign-in, told to the observer passed to FlipboardManager.login.
 */
public enum FlipboardManager$LoginMessage {
    SUCCEEDED,
    /** The argument is the server's error message. */
    FAILED,
    /** The account differs from the current user's; signing in again with force replaces it. */
    SWITCHAROO,
    CANCELED
}
