/*
 * Google+ button handler. It marks a sign-in as in progress, creates the sign-in client once with
 * the activity as its listener, shows a connecting dialog and starts sign-in.
 */
package flipboard.activities;

import android.view.View;

import flipboard.app.R;
import flipboard.service.DialogHandler;
import flipboard.util.GooglePlusSignInClient;

class LoginActivity$5 implements View.OnClickListener {
    final LoginActivity activity;

    LoginActivity$5(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Stays true until a failure or a flagged cancel clears it, which keeps onPause from
        // logging an exit meanwhile.
        activity.signingIn = true;
        if (activity.googlePlusClient == null) {
            activity.googlePlusClient = new GooglePlusSignInClient(activity, 1, activity);
        }
        // The "connecting_google" tag is the one that onResume and onGooglePlusSignInCancelled
        // dismiss.
        DialogHandler.showProgressDialog(activity, activity.getResources().getString(R.string.connecting_to_google), "connecting_google");
        activity.googlePlusClient.signIn();
    }
}
