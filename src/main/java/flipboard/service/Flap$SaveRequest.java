/*
 * Saves an item's source URL to a service through the social save endpoint, sending the URL,
 * service, item title and item id as parameters. start stores the service, item and observer and
 * enqueues. performRequest sends the request and maps the reply to a single observer call before
 * clearing the observer.
 */
package flipboard.service;

import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;

import java.io.IOException;

public class Flap$SaveRequest extends Flap$FlapRequest {
    FeedItem item;
    Flap$JSONResultObserver observer;
    String service;
    final Flap flap;

    public Flap$SaveRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    public final Flap$SaveRequest start(String service, FeedItem feedItem, Flap$JSONResultObserver observer) {
        this.service = service;
        this.item = feedItem;
        this.observer = observer;
        super.enqueue();
        return this;
    }

    @Override
    protected final void performRequest() {
        String fullUrl = this.flap.buildUrl("/v1/social/save", this.user, "url", this.item.sourceURL, "service", this.service, "title", this.item.title, "oid", this.item.id);
        try {
            Response res = Flap.executeRequest(NetworkManager.instance.newRequestBuilder().url(fullUrl).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build(), false);
            if (res.code() != 200) {
                // Non-200 replies are also written to the log as a warning, with the same text the
                // observer receives.
                Flap.log.warning("Unexpected response from flap: " + res.message(), new Object[0]);
                this.observer.notifyFailure("Unexpected response from flap: " + res.message());
                return;
            }
            FLObject jsonObject = JsonSerializationWrapper.fromStream(NetworkManager.instance.wrapResponseStream(res), FLObject.class);
            if (jsonObject != null) {
                // A parsed body still fails when its success flag is false, and the server's
                // errormessage is reported.
                if (jsonObject.getBoolean("success")) {
                    this.observer.notifySuccess(jsonObject);
                } else {
                    this.observer.notifyFailure(jsonObject.getString("errormessage"));
                }
            } else {
                this.observer.notifyFailure("Unexpected null response from flap");
            }
        } catch (NetworkManager$BaseException e) {
            // NetworkManager$BaseException messages are passed on unchanged; other IOExceptions
            // are logged and reported with the exception text.
            this.observer.notifyFailure(e.getMessage());
        } catch (IOException e) {
            Flap.log.error(e);
            this.observer.notifyFailure("unexpected exception: " + e);
        } finally {
            this.observer = null;
        }
    }
}
