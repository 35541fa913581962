/*
 * Callback for a Facebook sign-in that ends without a signed-in user.
 */
package flipboard.activities;

/**
 * Told when the Facebook sign-in ends without signing in.
 */
public interface FacebookAuthenticateFragment$CancelListener {
    void onCancel();
}
