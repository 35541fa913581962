/*
 * Sends a flag report for a feed item, or for one comment on it, to /v1/social/flagItem and
 * reports the outcome to a JSON observer. flag stores its arguments in fields and enqueues the
 * request. performRequest later reads those fields on the executor, builds the URL and runs the
 * call. It then turns the HTTP status and the JSON body into a single success or failure callback.
 */
package flipboard.service;

import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;
import flipboard.util.Format;

import java.io.IOException;

class Flap$FlagRequest extends Flap$FlapRequest
{
    String commentId;
    String itemId;
    Flap$JSONResultObserver observer;
    String section;
    String type;
    String url;

    Flap$FlagRequest(Flap flap, User user)
    {
        super(flap, user);
    }

    /**
     * All fields must be set before enqueue, because performRequest reads them later on the
     * executor. Calling flag again on the same object overwrites the previous values.
     */
    public final void flag(String section, String itemId, String commentId, String url, String type, Flap$JSONResultObserver observer)
    {
        this.section = section;
        this.itemId = itemId;
        this.commentId = commentId;
        this.url = url;
        this.type = type;
        this.observer = observer;
        super.enqueue();
    }

    @Override
    protected final void performRequest()
    {
        String requestUrl = flap.buildUrl("/v1/social/flagItem", user, new Object[] { "oid", itemId, "section", section, "url", url, "type", type });
        // The commentid pair is appended only when a comment id is given, so flagging a whole item
        // sends no commentid parameter at all.
        if (commentId != null)
            requestUrl = Format.format("%s&commentid=%s", new Object[] { requestUrl, commentId });
        try
        {
            Response response = Flap.executeRequest(NetworkManager.instance.newRequestBuilder().url(requestUrl).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build(), false);
            // Any status other than 200 is reported as a failure with the response message, and
            // the body is not parsed.
            if (response.code() != 200)
            {
                observer.notifyFailure("Unexpected response from flap: " + response.message());
                return;
            }
            FLObject result = JsonSerializationWrapper.fromStream(NetworkManager.instance.wrapResponseStream(response), FLObject.class);
            if (result != null)
            {
                // A 200 reply still fails when the body's success flag is false. In that case the
                // server's errormessage is passed to the observer unchanged.
                if (result.getBoolean("success"))
                {
                    observer.notifySuccess(result);
                    return;
                }
                observer.notifyFailure(result.getString("errormessage"));
            }
            else
            {
                observer.notifyFailure("Unexpected null response from flap");
            }
        }
        catch (IOException e)
        {
            observer.notifyFailure(e.getMessage());
            return;
        }
        finally
        {
            // Runs after every return and exception path, so the request never keeps its observer
            // once performRequest ends.
            observer = null;
        }
    }
}
