/*
 * Marks a batch of feed items as read or unread for a section by POSTing their ids to the social
 * endpoint whose last path segment is the chosen action. markRead or markUnread stores its
 * arguments in fields and enqueues the request. performRequest later reads those fields, builds
 * the URL and form body, and reports exactly one outcome to the observer. The observer is dropped
 * after that report, so each run needs a fresh mark call.
 */
package flipboard.service;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.util.HttpUtil;

import java.io.IOException;
import java.util.Collection;

class Flap$ReadRequest extends Flap$FlapRequest {
    /**
     * Either "read" or "unread"; it becomes the last path segment, e.g. /v1/social/read.
     */
    String action;
    String sectionId;
    String service;
    Collection<FeedItem> items;
    Flap$JSONResultObserver observer;
    final Flap flap;

    Flap$ReadRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    public final void markRead(String sectionId, String service, Collection<FeedItem> items, Flap$JSONResultObserver observer) {
        this.action = "read";
        this.sectionId = sectionId;
        this.service = service;
        this.items = items;
        this.observer = observer;
        super.enqueue();
    }

    /**
     * Leaves service untouched, so on a fresh request it is still null when the URL is built.
     */
    public final void markUnread(String sectionId, Collection<FeedItem> items, Flap$JSONResultObserver observer) {
        this.action = "unread";
        this.sectionId = sectionId;
        this.items = items;
        this.observer = observer;
        super.enqueue();
    }

    @Override
    protected final void performRequest() {
        String fullUrl = this.flap.buildUrl("/v1/social/" + this.action, this.user, "sectionid", this.sectionId, "service", this.service);
        // Builds one oid pair per item joined by &, e.g. items with ids a and b give
        // "oid=a&oid=b"; a null collection gives an empty body.
        StringBuilder requestString = new StringBuilder();
        if (this.items != null) {
            for (FeedItem feedItem : this.items) {
                if (requestString.length() > 0) {
                    requestString.append("&");
                }
                requestString.append("oid=").append(HttpUtil.encode(feedItem.id));
            }
        }
        String body = requestString.toString();
        try {
            Response res = Flap.executeRequest(NetworkManager.instance.newRequestBuilder().url(fullUrl).method("POST", RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8"), body.getBytes())).build(), false);
            // Any status other than 200 fails before the body is read; a 200 still fails unless
            // the JSON has success set.
            if (res.code() != 200) {
                this.observer.notifyFailure("Unexpected response from flap: " + res.message());
                return;
            }
            FLObject jsonObject = JsonSerializationWrapper.fromStream(NetworkManager.instance.wrapResponseStream(res), FLObject.class);
            if (jsonObject != null) {
                if (jsonObject.getBoolean("success")) {
                    this.observer.notifySuccess(jsonObject);
                } else {
                    this.observer.notifyFailure(jsonObject.getString("errormessage"));
                }
            } else {
                this.observer.notifyFailure("Unexpected null response from flap");
            }
        } catch (IOException e) {
            this.observer.notifyFailure(e.getMessage());
        } finally {
            // Runs after every outcome, including the early return from the non-200 branch.
            this.observer = null;
        }
    }
}
