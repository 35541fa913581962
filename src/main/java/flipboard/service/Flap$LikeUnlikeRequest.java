/*
 * Likes or unlikes a feed item through /v1/social/like or /v1/social/unlike. It reports to a
 * ServiceReloginObserver, which besides success and failure can be asked to log the user back in
 * to a service. The section and item are fixed at construction. likeOrUnlike sets the direction,
 * extra query parameters and observer, then enqueues. performRequest builds the URL and runs it.
 * It records a usage event on success; otherwise it uses the reply's action and errormessage
 * fields to choose between a relogin and a plain failure.
 */
package flipboard.service;

import android.os.Bundle;

import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.usage.UsageEvent$EventAction;
import flipboard.usage.UsageV2MigrationHelper;

import java.io.IOException;

public class Flap$LikeUnlikeRequest extends Flap$FlapRequest
{
    private Bundle extras;
    final FeedItem feedItem;
    boolean like;
    ServiceReloginObserver reloginObserver;
    final Section section;

    public Flap$LikeUnlikeRequest(Flap flap, User user, Section section, FeedItem feedItem)
    {
        super(flap, user);
        this.section = section;
        this.feedItem = feedItem;
    }

    public final Flap$LikeUnlikeRequest likeOrUnlike(boolean like, Bundle extras, ServiceReloginObserver reloginObserver)
    {
        this.like = like;
        this.reloginObserver = reloginObserver;
        this.extras = extras;
        super.enqueue();
        return this;
    }

    @Override
    protected final void performRequest()
    {
        String action;
        // The flag picks the path segment: true targets /v1/social/like and false targets
        // /v1/social/unlike.
        if (this.like)
            action = "like";
        else
            action = "unlike";
        String url = flap.buildUrl("/v1/social/" + action, this.user, new Object[] { "oid", this.feedItem.getItemActivityId() });
        // Every extras key is appended as key=value, so a bundle holding {"from":"feed"} adds
        // "&from=feed". getString returns null for values stored under another type.
        if (this.extras != null)
        {
            for (String key : this.extras.keySet())
            {
                url = url + "&" + key + "=" + this.extras.getString(key);
            }
        }
        try
        {
            Response response = Flap.executeRequest(NetworkManager.instance.newRequestBuilder().url(url).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build(), false);
            if (response.code() != 200)
            {
                this.reloginObserver.notifyFailure("Unexpected response from flap: " + response.message());
                return;
            }
            FLObject result = JsonSerializationWrapper.fromStream(NetworkManager.instance.wrapResponseStream(response), FLObject.class);
            if (result != null)
            {
                if (result.getBoolean("success"))
                {
                    // The usage event is submitted before notifySuccess runs, using the section
                    // and item given at construction.
                    UsageV2MigrationHelper.getSocialActionEvent(UsageEvent$EventAction.like, this.section, this.feedItem, this.feedItem.service).submit();
                    this.reloginObserver.notifySuccess(result);
                    return;
                }
                String resultAction = result.getString("action");
                String errorMessage = result.getString("errormessage");
                if (errorMessage != null)
                {
                    // Only when the reply carries both an error message and the action "relogin"
                    // does this call reloginToService, passing the service named in the reply,
                    // instead of reporting a failure.
                    if ((resultAction != null) && (resultAction.equals("relogin")))
                    {
                        this.reloginObserver.reloginToService(result.getString("service"), errorMessage);
                        return;
                    }
                    this.reloginObserver.notifyFailure(result.getString("errormessage"));
                }
            }
            else
            {
                this.reloginObserver.notifyFailure("Unexpected null response from flap");
            }
        }
        catch (NetworkManager$BaseException e)
        {
            // Network-layer exceptions report their own message without logging.
            this.reloginObserver.notifyFailure(e.getMessage());
            return;
        }
        catch (IOException e)
        {
            // Other IOExceptions are logged, then reported with the exception's string form.
            Flap.log.error(e);
            this.reloginObserver.notifyFailure("unexpected exception: " + e);
            return;
        }
        finally
        {
            // Clears the relogin observer on every exit path, so a finished request holds no
            // callback.
            this.reloginObserver = null;
        }
    }
}
