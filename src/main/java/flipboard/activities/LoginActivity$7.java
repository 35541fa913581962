/*
 * Cancel listener for the Facebook fragment that clears signingIn, so later pauses log a sign-in
 * exit again.
 */
package flipboard.activities;

class LoginActivity$7 implements FacebookAuthenticateFragment$CancelListener {
    final LoginActivity activity;

    LoginActivity$7(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel() {
        activity.signingIn = false;
    }
}
