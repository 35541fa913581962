/*
 * Handles a switch-account answer to an email login on the main thread. With exactly one section,
 * the login is resent at once with the third argument true. With any other count, an alert asks
 * the user to confirm, and its confirm button makes the same retry.
 */
package flipboard.activities;

import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialog;
import flipboard.service.FlipboardManager;

class LoginActivity$9$3 implements Runnable {
    final FlipboardManager manager;
    final LoginActivity$9 observer;

    LoginActivity$9$3(LoginActivity$9 observer, FlipboardManager manager) {
        this.observer = observer;
        this.manager = manager;
    }

    @Override
    public void run() {
        if (manager.user.sections.size() == 1) {
            // simply force the signin to replace the existing account without asking anything
            observer.requestReference.set(manager.login(observer.email, observer.password, true, observer.activity.loginObserver));
            // The same progressDialog object that LoginActivity$13 just dismissed is shown again,
            // so its cancel listener still reaches this requestReference.
            observer.activity.progressDialog.show(observer.activity.getSupportFragmentManager(), "progress");
            return;
        }
        FLAlertDialog.Builder builder = new FLAlertDialog.Builder(observer.activity).setTitle(observer.activity.getString(R.string.login_switch_account_title)).setMessage(observer.activity.getString(R.string.login_switch_account_message));
        builder.setPositiveButton(R.string.login_switch_account_confirm, new LoginActivity$9$3$1(this));
        String helpUrl = manager.getConfigSetting().AccountHelpURLString;
        if (helpUrl != null) {
            // Help sits in the negative slot here, not in the neutral slot used by the failure
            // alert. Without a help URL the alert has only the confirm button.
            builder.setNegativeButton(R.string.get_help, new LoginActivity$9$3$2(this, helpUrl));
        }
        observer.activity.showAlert(builder);
    }
}
