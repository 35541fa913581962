/*
 * Runs the bound service through which library clients exchange Messages with the app; binding
 * hands out the binder of a Messenger whose handler is MessengerService$IncomingHandler. The
 * clients list and clientBundles map are written by that handler and read later by its timeout and
 * section callbacks, and reply sends every answer back.
 */
package flipboard.remoteservice;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import flipboard.service.FlipboardManager;
import flipboard.service.RemoteWatchedFile;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class MessengerService extends Service {

    public static Log log = Log.getLog("library server");

    /**
     * Assigned in onBind; the incoming handler removes its feeds-file observers through it.
     */
    RemoteWatchedFile feedsFile;

    /**
     * clients maintained by this service
     */

    ArrayList<Messenger> clients = new ArrayList<>(1);

    // registration data sent by each client
    HashMap<Messenger, Bundle> clientBundles = new HashMap<>();

    /**
     * Messenger that clients use to send their requests to this service.
     */

    final Messenger messenger = new Messenger(new MessengerService$IncomingHandler(this));

    // Sends the result of a fetch request back to the client; the error message is only sent on failure
    void reply(String responseKey, boolean result, Messenger client, String errorMessage) {
        // reply must run on the thread that FlipboardManager.checkThread expects.
        FlipboardManager.checkThread("MessengerService:reply");
        try {
            // Answers use the same what code, 3, as fetch requests, and they name this service as
            // replyTo.
            Message message = Message.obtain(null, 3);
            message.replyTo = messenger;
            Bundle bundle = new Bundle();
            bundle.putString("responseKey", responseKey);
            bundle.putBoolean("result", result);
            // On success the bundle carries no errorMessage key at all.
            if (!result) {
                bundle.putString("errorMessage", errorMessage);
            }
            message.setData(bundle);
            client.send(message);
        } catch (RemoteException e) {
            log.log("Message not recieved", new Object[0]);
            Log.main.logException(e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        feedsFile = FlipboardManager.instance.getWatchedFile("externalLibraryFeeds.json", null);

        return messenger.getBinder();
    }

    /**
     * Reasons a fetch request fails, sent to the client as the error message.
     */
    public enum ErrorMessage {
        TIMEOUT, INVALID_ARGUMENTS, NO_NETWORK_CONNECTIVITY
    }
}
