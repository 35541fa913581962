/*
 * Asks /v1/social/lengthenURL to expand a URL and reports the parsed JSON reply. lengthen stores
 * the URL and the observer, then enqueues. performRequest sends the request and maps the status,
 * the body or an exception to one observer callback, then drops the observer.
 */
package flipboard.service;

import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;

import java.io.IOException;

class Flap$LengthenUrlRequest extends Flap$FlapRequest
{
    Flap$JSONResultObserver observer;
    private String url = null;

    protected Flap$LengthenUrlRequest(Flap flap, User user)
    {
        super(flap, user);
    }

    public final Flap$LengthenUrlRequest lengthen(String url, Flap$JSONResultObserver observer)
    {
        this.url = url;
        this.observer = observer;
        super.enqueue();
        return this;
    }

    @Override
    protected final void performRequest()
    {
        String requestUrl = flap.buildUrl("/v1/social/lengthenURL", this.user, new Object[] { "url", this.url });
        try
        {
            // This call is a POST with a null body, so the URL to lengthen travels only in the
            // query string built above.
            Response response = Flap.executeRequest(NetworkManager.instance.newRequestBuilder().url(requestUrl).method("POST", (RequestBody)null).build(), false);
            // Any status other than 200 fails with the response message, and the body is left
            // unread.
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
        catch (NetworkManager$BaseException e)
        {
            // Network-layer exceptions report their own message without logging.
            this.observer.notifyFailure(e.getMessage());
            return;
        }
        catch (IOException e)
        {
            // Other IOExceptions are logged first, then reported with the exception's string form.
            Flap.log.error(e);
            this.observer.notifyFailure("unexpected exception: " + e);
            return;
        }
        finally
        {
            // Runs after every path, so the observer is released even after an early return.
            this.observer = null;
        }
    }
}
