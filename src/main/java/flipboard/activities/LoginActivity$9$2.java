/*
 * Shows the email-login failure alert on the main thread, with a fixed title, the error text
 * passed in from the observer and an OK button that only closes it. The alert goes through the
 * activity's showAlert rather than being shown by the builder itself.
 */
package flipboard.activities;

import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialog;
import flipboard.service.FlipboardManager;

class LoginActivity$9$2 implements Runnable {
    final String errorMessage;
    final FlipboardManager manager;
    final LoginActivity$9 observer;

    LoginActivity$9$2(LoginActivity$9 observer, FlipboardManager manager, String errorMessage) {
        this.observer = observer;
        this.manager = manager;
        this.errorMessage = errorMessage;
    }

    @Override
    public void run() {
        FLAlertDialog.Builder builder = new FLAlertDialog.Builder(observer.activity).setTitle(observer.activity.getString(R.string.login_failed_title)).setPositiveButton(R.string.ok, null);
        String helpUrl = manager.getConfigSetting().AccountHelpURLString;
        // A Get help button is added only when the config has a help URL; without one, the alert
        // offers OK alone.
        if (helpUrl != null) {
            builder.setNeutralButton(R.string.get_help, new LoginActivity$9$2$1(this, helpUrl));
        }
        builder.setMessage(errorMessage);
        observer.activity.showAlert(builder);
    }
}
