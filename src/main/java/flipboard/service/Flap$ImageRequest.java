/*
 * Fetches cover images for a list of section ids from /v1/users/sectionCover and delivers them to
 * a typed observer as a map with string keys. fetch stores the ids and the observer, then
 * enqueues. performRequest adds one repeated sections parameter per id and checks the status. It
 * decodes the body into a FlapObjectResult using the Flap$ImageRequest$1 descriptor, then reports
 * once.
 */
package flipboard.service;

import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FlapObjectResult;
import flipboard.model.Image;
import flipboard.util.HttpUtil;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Flap$ImageRequest extends Flap$FlapRequest
{
    Flap$TypedResultObserver<Map<String, Image>> observer;
    private List<String> sectionIds;

    public Flap$ImageRequest(Flap flap, User user)
    {
        super(flap, user);
    }

    public final Flap$ImageRequest fetch(List<String> sectionIds, Flap$TypedResultObserver<Map<String, Image>> observer)
    {
        this.sectionIds = sectionIds;
        this.observer = observer;
        super.enqueue();
        return this;
    }

    @Override
    protected final void performRequest()
    {
        String url = flap.buildUrl("/v1/users/sectionCover", this.user, new Object[0]);
        // A null list and an empty list both produce the bare endpoint URL. Each id is URL-encoded
        // and appended as its own pair, so ["s1","s2"] adds "&sections=s1&sections=s2".
        if (this.sectionIds != null)
        {
            StringBuilder builder = new StringBuilder();
            Iterator<String> iterator = this.sectionIds.iterator();
            while (iterator.hasNext())
            {
                String sectionId = iterator.next();
                builder.append("&sections=").append(HttpUtil.urlEncode(sectionId));
            }
            url = url + builder.toString();
        }
        try
        {
            Response response = Flap.executeRequest(NetworkManager.instance.newRequestBuilder().url(url).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build(), false);
            if (response.code() != 200)
            {
                this.observer.notifyFailure("Unexpected response from flap: " + response.message());
                return;
            }
            // The descriptor object from Flap$ImageRequest$1 tells the JSON layer what type to
            // decode the body into.
            FlapObjectResult<Map<String, Image>> result = JsonSerializationWrapper.fromStreamDescriptor(NetworkManager.instance.wrapResponseStream(response), new Flap$ImageRequest$1(this));
            if (result != null)
            {
                // On success the observer receives only the inner result map, not the wrapper with
                // its success and errormessage fields.
                if (result.success)
                {
                    this.observer.notifySuccess(result.result);
                    return;
                }
                this.observer.notifyFailure(result.errormessage);
                return;
            }
            this.observer.notifyFailure("Unexpected null response from flap ImageRequest");
            return;
        }
        catch (NetworkManager$BaseException e)
        {
            // Network-layer exceptions pass their own message through, unlogged.
            this.observer.notifyFailure(e.getMessage());
            return;
        }
        catch (IOException e)
        {
            // Any other IOException is logged, then reported using the exception's string form.
            Flap.log.error(e);
            this.observer.notifyFailure("unexpected exception: " + e);
            return;
        }
        finally
        {
            // Clears the observer on every exit path, including after the returns above.
            this.observer = null;
        }
    }
}
