/*
 * Removes a service from the user's account via /v1/flipboard/removeService and, if an observer is
 * set, reports the outcome. The package-visible service and observer fields must be assigned
 * before the request is enqueued, because performRequest reads them on the executor. With a null
 * observer the call is still sent, its reply is not parsed, and only non-network IOExceptions
 * leave a trace in the log.
 */
package flipboard.service;

import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;

import java.io.IOException;

class Flap$LogoutRequest extends Flap$FlapRequest
{
    Flap$JSONResultObserver observer;
    String service;

    Flap$LogoutRequest(Flap flap, User user)
    {
        super(flap, user);
    }

    @Override
    protected final void performRequest()
    {
        String url = flap.buildUrl("/v1/flipboard/removeService", this.user, new Object[] { "service", this.service });
        try
        {
            Response response = Flap.executeRequest(NetworkManager.instance.newRequestBuilder().url(url).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build(), false);
            // Every callback in this method is guarded by the same null check. Without an
            // observer, the response body is never read.
            if (this.observer != null)
            {
                // Only a 200 reply is parsed. Any other status reports the response message.
                if (response.code() == 200)
                {
                    FLObject result = JsonSerializationWrapper.fromStream(NetworkManager.instance.wrapResponseStream(response), FLObject.class);
                    if (result != null)
                    {
                        // A parsed reply succeeds only when its success flag is true; otherwise
                        // the server's errormessage is passed on.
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
                else
                {
                    this.observer.notifyFailure("Unexpected response from flap: " + response.message());
                    return;
                }
            }
        }
        catch (NetworkManager$BaseException e)
        {
            // Network-layer exceptions are reported only when an observer exists and are never
            // logged.
            if (this.observer != null)
                this.observer.notifyFailure(e.getMessage());
            return;
        }
        catch (IOException e)
        {
            // Other IOExceptions are always logged, whether or not anyone is listening.
            Flap.log.error(e);
            if (this.observer != null)
                this.observer.notifyFailure("unexpected exception: " + e);
            return;
        }
        finally
        {
            // Clears the observer after every path.
            this.observer = null;
        }
    }
}
