/*
 * Registers or unregisters a notification registration id with the server. register and unregister
 * set action to "register" or "unregister", store the id and the observer, then enqueue.
 * performRequest builds the endpoint name from the action, runs the request and turns the status
 * and body into one observer callback.
 */
package flipboard.service;

import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;

import java.io.IOException;

public class Flap$NotificationRequest extends Flap$FlapRequest
{
    String action;
    Flap$JSONResultObserver observer;
    String registrationId;

    public Flap$NotificationRequest(Flap flap, User user)
    {
        super(flap, user);
    }

    public final void register(String registrationId, Flap$JSONResultObserver observer)
    {
        this.action = "register";
        this.registrationId = registrationId;
        this.observer = observer;
        super.enqueue();
    }

    @Override
    protected final void performRequest()
    {
        // The endpoint comes from the action, so register calls /v1/social/registerNotification
        // and unregister calls /v1/social/unregisterNotification.
        String url = flap.buildUrl("/v1/social/" + this.action + "Notification", this.user, new Object[] { "registrationId", this.registrationId });
        try
        {
            Response response = Flap.executeRequest(NetworkManager.instance.newRequestBuilder().url(url).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build(), false);
            // Any status other than 200 fails with the response message, and the body is not
            // parsed.
            if (response.code() != 200)
            {
                this.observer.notifyFailure("Unexpected response from flap: " + response.message());
                return;
            }
            FLObject result = JsonSerializationWrapper.fromStream(NetworkManager.instance.wrapResponseStream(response), FLObject.class);
            if (result != null)
            {
                // A 200 reply whose success flag is false fails with the server's errormessage.
                if (result.getBoolean("success"))
                {
                    this.observer.notifySuccess(result);
                    return;
                }
                this.observer.notifyFailure(result.getString("errormessage"));
            }
            else
            {
                this.observer.notifyFailure("Unexpected null response from flap");
            }
        }
        catch (IOException e)
        {
            // The exception's message is passed on unchanged and nothing is logged.
            this.observer.notifyFailure(e.getMessage());
            return;
        }
        finally
        {
            // Releases the observer on every exit path.
            this.observer = null;
        }
    }

    public final void unregister(String registrationId, Flap$JSONResultObserver observer)
    {
        this.action = "unregister";
        this.registrationId = registrationId;
        this.observer = observer;
        super.enqueue();
    }
}
