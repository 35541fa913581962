/*
 * Stand-in for Google sign-in (Google Play services), which is a sign-in service and not part of
 * this app: no Google account is reached. A sign-in hands back the token set with
 * setStandInToken (a test sets one) and fails when none is set. The token is single-use: the
 * caller clears it after the login with it.
 */
package flipboard.util;

import android.app.Activity;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.service.DialogHandler;
import flipboard.service.FlipboardManager;

/**
 * A sign-in runs in two hops: signIn moves to a background thread for retrieveToken, which reads
 * the static token and posts the outcome back to the main thread for the listener.
 */
public class GooglePlusSignInClient {
    public static final Log log = Log.getLog("googleplus");

    /**
     * Shared by every client in the process; all reads and writes hold the class monitor, the same
     * one that clearToken locks explicitly.
     */
    private static String standInToken;

    final Activity activity;
    final int signInType;
    final GooglePlusSignInClient$GooglePlusSignInListener listener;

    /**
     * signInType is the kind of sign-in the caller asks for; the stand-in hands back its token
     * for every kind.
     */
    public GooglePlusSignInClient(Activity activity, int signInType, GooglePlusSignInClient$GooglePlusSignInListener listener) {
        this.activity = activity;
        this.signInType = signInType;
        this.listener = listener;
    }

    /**
     * The token the next sign-in hands back; null makes sign-ins fail.
     */
    public static synchronized void setStandInToken(String token) {
        standInToken = token;
    }

    static synchronized String getStandInToken() {
        return standInToken;
    }

    /**
     * Starts the sign-in; the token is fetched in the background.
     */
    public void signIn() {
        FlipboardManager.instance.runInBackground("GooglePlusSignInClient:signIn", new Runnable() {
            @Override
            public void run() {
                retrieveToken();
            }
        });
    }

    /**
     * Signs in again after the user resolved a sign-in problem.
     */
    public void reconnect() {
        // Takes the same full path as signIn; no state from the earlier attempt is kept.
        signIn();
    }

    /**
     * Fetches the sign-in token (blocking; not on the main thread) and tells the listener.
     */
    public void retrieveToken() {
        // Read once here, so a token set or cleared afterwards cannot change the outcome already
        // posted below.
        final String token = getStandInToken();
        log.info("sign-in type %d: %s", signInType, token != null ? "token" : "no token");
        FlipboardManager.instance.postToMainThread(new Runnable() {
            @Override
            public void run() {
                // The "connecting_google" dialog is dismissed first, and only for a
                // FlipboardActivity, since DialogHandler takes that type.
                if (activity instanceof FlipboardActivity) {
                    DialogHandler.dismissDialog((FlipboardActivity) activity, "connecting_google");
                }
                if (token != null) {
                    // Success always reports error code 0.
                    listener.onGooglePlusSignInSucceeded(0, token);
                } else {
                    listener.onGooglePlusSignInFailed(activity.getString(R.string.google_plus_sign_in_fail));
                }
            }
        });
    }

    /**
     * Invalidates a token handed back earlier, so it is not handed back again.
     */
    public void clearToken(String token) {
        synchronized (GooglePlusSignInClient.class) {
            // Clears only when the given token is still the current one, so a newer token set in
            // between survives; null clears nothing.
            if (token != null && token.equals(standInToken)) {
                standInToken = null;
            }
        }
    }
}
