/*
 * Click listener bound to one LoginActivity: it sets the activity's signingIn flag before
 * SamsungHelper.requestAccount starts the request.
 */
package flipboard.activities;

import android.view.View;

import flipboard.util.SamsungHelper;

/**
 * The Samsung sign-in button: asks the Samsung account app for the account; its answer comes back
 * to the activity's onActivityResult.
 */
class LoginActivity$1 implements View.OnClickListener {
    final LoginActivity activity;

    LoginActivity$1(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.signingIn = true;
        SamsungHelper.requestAccount(activity);
    }
}
