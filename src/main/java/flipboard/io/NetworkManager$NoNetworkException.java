package flipboard.io;

import flipboard.app.FlipboardApplication;

/**
 * Carries a localized message from the app resources.
 */
public class NetworkManager$NoNetworkException extends NetworkManager$BaseException {

    public NetworkManager$NoNetworkException() {
        super(FlipboardApplication.instance.getResources().getString(2131690005));
    }
}
