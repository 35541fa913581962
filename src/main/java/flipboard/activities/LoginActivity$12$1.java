/*
 * Login-completion observer for the token sign-in path. It ignores the message and payload and
 * posts LoginActivity$12$1$1, which carries the UserInfo returned by the server, so that the UI
 * work runs on the main thread.
 */
package flipboard.activities;

import flipboard.model.UserInfo;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$LoginMessage;
import flipboard.util.Observer;

class LoginActivity$12$1
implements Observer<FlipboardManager, FlipboardManager$LoginMessage, Object> {
    final LoginActivity$12 resultObserver;
    final UserInfo userInfo;

    LoginActivity$12$1(LoginActivity$12 resultObserver, UserInfo userInfo) {
        this.resultObserver = resultObserver;
        this.userInfo = userInfo;
    }

    @Override
    public void notify(FlipboardManager flipboardManager, FlipboardManager$LoginMessage loginMessage, Object object) {
        // Every message kind, success or not, leads to the same completion step.
        resultObserver.activity.flipboardManager.postToMainThread(new LoginActivity$12$1$1(this));
    }
}
