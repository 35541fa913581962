/*
 * Posts a text reply to an item's social id and reports the result through a
 * ServiceReloginObserver, which can also be told to log in to a service again. The item, section
 * and comment type are fixed at construction; start stores the text and observer and enqueues. On
 * success a usage event may be submitted before notifySuccess, and the observer is cleared after
 * every outcome.
 */
package flipboard.service;

import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.CommentaryResult$CommentType;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.usage.UsageEvent$EventAction;
import flipboard.usage.UsageV2MigrationHelper;

import java.io.IOException;

class Flap$ReplyRequest extends Flap$FlapRequest {
    /**
     * Decides whether a successful reply also submits a usage event.
     */
    CommentaryResult$CommentType commentType;
    final FeedItem item;
    ServiceReloginObserver observer;
    final Section section;
    String text;
    final Flap flap;

    Flap$ReplyRequest(Flap flap, CommentaryResult$CommentType commentType, User user, Section section, FeedItem feedItem) {
        super(flap, user);
        this.flap = flap;
        this.item = feedItem;
        this.section = section;
        this.commentType = commentType;
    }

    public final Flap$ReplyRequest start(String text, ServiceReloginObserver serviceReloginObserver) {
        this.text = text;
        this.observer = serviceReloginObserver;
        super.enqueue();
        return this;
    }

    @Override
    protected final void performRequest() {
        // The reply text travels as a query parameter named text, next to the item's social id.
        String fullUrl = this.flap.buildUrl("/v1/social/reply", this.user, "oid", this.item.getSocialId(), "text", this.text);
        try {
            Response res = Flap.executeRequest(NetworkManager.instance.newRequestBuilder().url(fullUrl).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build(), false);
            if (res.code() != 200) {
                this.observer.notifyFailure("Unexpected response from flap: " + res.message());
                return;
            }
            FLObject jsonObject = JsonSerializationWrapper.fromStream(NetworkManager.instance.wrapResponseStream(res), FLObject.class);
            if (jsonObject != null) {
                if (jsonObject.getBoolean("success")) {
                    // only replies from social cards are reported as usage events
                    switch (this.commentType) {
                        case SOCIAL_CARD_COMMENT:
                            // Submitted before notifySuccess, so the event is already sent even if
                            // the observer's handler throws.
                            UsageV2MigrationHelper.getSocialActionEvent(UsageEvent$EventAction.reply, this.section, this.item, null).submit();
                            break;
                        default:
                            break;
                    }
                    this.observer.notifySuccess(jsonObject);
                    return;
                }
                // A failed reply is sorted by its action field: "relogin" with an errormessage
                // goes to reloginToService with the service named in the reply; any other action,
                // or none, goes to notifyFailure.
                String action = jsonObject.getString("action");
                String errorMessage = jsonObject.getString("errormessage");
                if (errorMessage != null) {
                    if (action == null || !action.equals("relogin")) {
                        this.observer.notifyFailure(errorMessage);
                        return;
                    } else {
                        this.observer.reloginToService(jsonObject.getString("service"), errorMessage);
                        return;
                    }
                }
                return;
            }
            this.observer.notifyFailure("Unexpected null response from flap");
        } catch (NetworkManager$BaseException e) {
            this.observer.notifyFailure(e.getMessage());
        } catch (IOException e) {
            // Only IOExceptions other than NetworkManager$BaseException reach here; they are
            // logged before the observer is told.
            Flap.log.error(e);
            this.observer.notifyFailure("unexpected exception: " + e);
        } finally {
            this.observer = null;
        }
    }
}
