/*
 * Editor-action listener on the password field that submits the form from the keyboard.
 */
package flipboard.activities;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class LoginActivity$3 implements TextView.OnEditorActionListener {
    final LoginActivity activity;

    LoginActivity$3(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Fires on the Done action or on any key event. It consumes the action even when a
        // disabled button blocks the login.
        if (actionId == EditorInfo.IME_ACTION_DONE || event != null) {
            if (activity.loginButton.isEnabled()) {
                LoginActivity.loginWithEmail(activity);
            }
            return true;
        }
        return false;
    }
}
