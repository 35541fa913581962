/*
 * Background task that makes the activity's Google+ client retrieve its sign-in token.
 */
package flipboard.activities;

class LoginActivity$10 implements Runnable {
    final LoginActivity activity;

    LoginActivity$10(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.googlePlusClient.retrieveToken();
    }
}
