/*
 * Removes a reply, identified by an item's social id, from a target. The item and target are fixed
 * at construction, and start only sets the observer and enqueues. performRequest sends the
 * request, maps the result to exactly one notifySuccess or notifyFailure call, then clears the
 * observer.
 */
package flipboard.service;

import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;

import java.io.IOException;

class Flap$ReplyRemoveRequest extends Flap$FlapRequest {
    final FeedItem item;
    Flap$JSONResultObserver observer;
    final String target;
    final Flap flap;

    Flap$ReplyRemoveRequest(Flap flap, User user, FeedItem feedItem, String target) {
        super(flap, user);
        this.flap = flap;
        this.item = feedItem;
        this.target = target;
    }

    public final Flap$ReplyRemoveRequest start(Flap$JSONResultObserver flapJSONResultObserver) {
        this.observer = flapJSONResultObserver;
        super.enqueue();
        return this;
    }

    @Override
    protected final void performRequest() {
        String fullUrl = this.flap.buildUrl("/v1/social/replyRemove", this.user, "oid", this.item.getSocialId(), "target", this.target);
        try {
            Response res = Flap.executeRequest(NetworkManager.instance.newRequestBuilder().url(fullUrl).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build(), false);
            // Non-200 statuses fail with the HTTP message; a 200 body must parse and carry success
            // to count as success, otherwise its errormessage is reported.
            if (res.code() != 200) {
                this.observer.notifyFailure("Unexpected response from flap: " + res.message());
                return;
            }
            FLObject jsonObject = JsonSerializationWrapper.fromStream(NetworkManager.instance.wrapResponseStream(res), FLObject.class);
            if (jsonObject != null) {
                if (jsonObject.getBoolean("success")) {
                    this.observer.notifySuccess(jsonObject);
                    return;
                }
                this.observer.notifyFailure(jsonObject.getString("errormessage"));
                return;
            }
            this.observer.notifyFailure("Unexpected null response from flap");
        } catch (NetworkManager$BaseException e) {
            // NetworkManager$BaseException messages go to the observer as they are, while other
            // IOExceptions are logged and reported with the exception text.
            this.observer.notifyFailure(e.getMessage());
        } catch (IOException e) {
            Flap.log.error(e);
            this.observer.notifyFailure("unexpected exception: " + e);
        } finally {
            // Clearing the observer here means each start call covers a single run.
            this.observer = null;
        }
    }
}
