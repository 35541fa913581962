/*
 * Text watcher shared by the email and password fields. It keeps the login button enabled only
 * while both fields hold at least one character, and switches the button's background and text
 * style to match.
 */
package flipboard.activities;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

import flipboard.app.R;
import flipboard.service.FlipboardManager;

class LoginActivity$2 implements TextWatcher {
    final LoginActivity activity;
    final Context context;

    LoginActivity$2(LoginActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Raw length is used, so spaces count: email " " with password "x" enables the button,
        // even though loginWithEmail later trims that email to an empty string.
        activity.loginButton.setEnabled(activity.emailField.length() > 0 && activity.passwordField.length() > 0);
        if (activity.loginButton.isEnabled()) {
            activity.loginButton.setBackgroundResource(R.drawable.login_button_enabled);
            activity.loginButton.setTextAppearance(context, R.style.LoginButtonTextEnabled);
            // The typeface is set again after setTextAppearance, because a text appearance style
            // can replace the typeface.
            activity.loginButton.setTypeface(FlipboardManager.instance.defaultTypeface);
        } else {
            activity.loginButton.setBackgroundResource(R.drawable.login_button_disabled);
            activity.loginButton.setTextAppearance(context, R.style.LoginButtonTextDisabled);
            activity.loginButton.setTypeface(FlipboardManager.instance.defaultTypeface);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
