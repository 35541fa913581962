/*
 * Observer for an email login started by loginWithEmail. It keeps the entered credentials so that
 * a switch-account retry can resend them. Each message kind maps to main-thread work: SUCCEEDED
 * runs LoginActivity$9$1, FAILED and SWITCHAROO first dismiss the progress dialog and then show an
 * alert, and CANCELED only dismisses it. Any other message is ignored.
 */
package flipboard.activities;

import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$LoginMessage;
import flipboard.util.Observer;

import java.util.concurrent.atomic.AtomicReference;

class LoginActivity$9
implements Observer<FlipboardManager, FlipboardManager$LoginMessage, Object> {
    final LoginActivity activity;
    final AtomicReference requestReference;
    final String email;
    final String password;

    LoginActivity$9(LoginActivity activity, AtomicReference requestReference, String email, String password) {
        this.activity = activity;
        this.requestReference = requestReference;
        this.email = email;
        this.password = password;
    }

    @Override
    public void notify(FlipboardManager manager, FlipboardManager$LoginMessage loginMessage, Object object) {
        switch (loginMessage) {
            case SUCCEEDED: {
                manager.postToMainThread(new LoginActivity$9$1(this, manager));
                break;
            }
            case FAILED: {
                // For FAILED, the untyped payload is taken to be the error text shown in the
                // alert.
                String errorMessage = (String) object;
                // The dialog captured now is dismissed; the alert follows as a separately posted
                // task.
                activity.flipboardManager.postToMainThread(new LoginActivity$13(activity, activity.progressDialog));
                manager.postToMainThread(new LoginActivity$9$2(this, manager, errorMessage));
                break;
            }
            case SWITCHAROO: {
                activity.flipboardManager.postToMainThread(new LoginActivity$13(activity, activity.progressDialog));
                manager.postToMainThread(new LoginActivity$9$3(this, manager));
                break;
            }
            case CANCELED: {
                activity.flipboardManager.postToMainThread(new LoginActivity$13(activity, activity.progressDialog));
                break;
            }
            default:
                break;
        }
    }
}
