/*
 * Handles the server's answer to a service-token sign-in, used both by Google+ and by the
 * account-app path. Both outcomes first post LoginActivity$13 to dismiss the current progress
 * dialog and, for "googleplus", clear the used token from the client. A UserInfo that reports
 * success goes to the manager's loginWithUserInfo, and that call's observer finishes the flow.
 * Failures show an alert only while the activity is active.
 */
package flipboard.activities;

import flipboard.app.R;
import flipboard.model.UserInfo;
import flipboard.service.DialogHandler;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.FlipboardManager;

class LoginActivity$12
implements Flap$TypedResultObserver {
    final LoginActivity activity;
    final String serviceName;
    final String token;

    LoginActivity$12(LoginActivity activity, String serviceName, String token) {
        this.activity = activity;
        this.serviceName = serviceName;
        this.token = token;
    }

    @Override
    public final void notifySuccess(Object result) {
        UserInfo userInfo = (UserInfo) result;
        // The dialog reference is read now, so a dialog created after this point is not the one
        // dismissed.
        activity.flipboardManager.postToMainThread(new LoginActivity$13(activity, activity.progressDialog));
        if (serviceName.equals("googleplus")) {
            activity.googlePlusClient.clearToken(token);
        }
        // A result can arrive and still report success false; the server's errormessage is shown
        // then, or a generic text when it is null.
        if (userInfo.success) {
            FlipboardManager.instance.loginWithUserInfo(userInfo, new LoginActivity$12$1(this, userInfo));
            return;
        }
        LoginActivity loginActivity = activity;
        if (loginActivity != null && loginActivity.isActive) {
            String string = userInfo.errormessage;
            if (string == null) {
                string = loginActivity.getString(R.string.login_failed_message);
            }
            activity.log.warning("Login to flipboard failed after obtaining Google plus sign-in token: %s", string);
            DialogHandler.showAlertDialog(activity, loginActivity.getString(R.string.login_failed_title), string, true);
            return;
        }
    }

    @Override
    public final void notifyFailure(String string) {
        activity.flipboardManager.postToMainThread(new LoginActivity$13(activity, activity.progressDialog));
        if (serviceName.equals("googleplus")) {
            activity.googlePlusClient.clearToken(token);
        }
        // A failure string of exactly "418" gets the generic error dialog instead, with no
        // isActive check; any other string gets the service-failure alert.
        if (string.equals("418")) {
            DialogHandler.showGenericErrorDialog(activity);
            return;
        }
        LoginActivity loginActivity = activity;
        if (loginActivity != null && loginActivity.isActive) {
            String string2 = loginActivity.getString(R.string.login_failed_message);
            DialogHandler.showAlertDialog(loginActivity, loginActivity.getString(R.string.login_failed_service_title), string2, true);
            return;
        }
    }
}
