package flipboard.activities;

import flipboard.model.UserInfo;
import flipboard.service.Flap$AccountRequestObserver;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$LoginMessage;
import flipboard.util.Observer;

/**
 * Signs in with the account a request hands back, then calls onSignedIn on the main thread; a
 * refused request calls onFailed there with the server's description.
 */
abstract class SignInObserver extends Flap$AccountRequestObserver {
    private final FlipboardManager manager = FlipboardManager.instance;

    abstract void onSignedIn();

    abstract void onFailed(String description);

    @Override
    public void notifySuccess(UserInfo info) {
        manager.loginWithUserInfo(info, new Observer<FlipboardManager, FlipboardManager$LoginMessage, Object>() {
            @Override
            public void notify(FlipboardManager sender, FlipboardManager$LoginMessage message, Object arg) {
                manager.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onSignedIn();
                    }
                });
            }
        });
    }

    @Override
    public void notifyErrorCode(int errorCode, final String description) {
        manager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onFailed(description);
            }
        });
    }
}
