/*
 * Thrown when the network is disconnected, with the no_network_connection string resource as its
 * message.
 */
package flipboard.io;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;

public class NetworkManager$NoNetworkException extends NetworkManager$BaseException {

    public NetworkManager$NoNetworkException() {
        super(FlipboardApplication.instance.getResources().getString(R.string.no_network_connection));
    }
}
