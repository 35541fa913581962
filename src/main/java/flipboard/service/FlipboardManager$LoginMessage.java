/*
 * Tells the login observer how the attempt ended. login reports CANCELED first when its request
 * was cancelled, then SWITCHAROO for errorcode 1103, and FAILED otherwise; loginWithUserInfo
 * reports SUCCEEDED.
 */
package flipboard.service;

/**
 * Outcome of a sign-in, told to the observer passed to FlipboardManager.login.
 */
public enum FlipboardManager$LoginMessage {
    SUCCEEDED,
    /** The argument is the server's error message. */
    FAILED,
    /** Signing in would replace the account on this device (server errorcode 1103); signing in again with force replaces it. */
    SWITCHAROO,
    CANCELED
}
