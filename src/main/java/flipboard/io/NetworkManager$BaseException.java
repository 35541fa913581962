/*
 * A checked IOException subtype, so code that handles I/O failures also catches it; the message
 * goes straight to IOException.
 */
package flipboard.io;

import java.io.IOException;

/**
 * A network failure whose message can be shown to the user.
 */
public class NetworkManager$BaseException extends IOException {
    public NetworkManager$BaseException(String message) {
        super(message);
    }
}
