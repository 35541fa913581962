/*
 * Outcome callbacks of GooglePlusSignInClient: success brings a token, failure a display message;
 * both arrive on the main thread.
 */
package flipboard.util;

/**
 * Receives the outcome of a Google sign-in started with GooglePlusSignInClient, on the main
 * thread.
 */
public interface GooglePlusSignInClient$GooglePlusSignInListener {
    void onGooglePlusSignInSucceeded(int errorCode, String signInToken);

    void onGooglePlusSignInFailed(String errorMessage);

    void onGooglePlusSignInCancelled();
}
