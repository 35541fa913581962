/*
 * Fetches social activity for a list of section and feed item ids. requestActivity stores the ids
 * and observer before enqueueing. performRequest then issues a GET to /v1/social/activity and
 * hands the parsed CommentaryResult to onCommentary. A null body, a non-200 status or a network
 * error goes to onError with a message instead, and the observer is dropped once the call
 * finishes.
 */
package flipboard.service;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.CommentaryResult;

import java.io.IOException;
import java.util.List;

class Flap$ActivityRequest extends Flap$FlapRequest {
    List<String> oids;
    Flap$CommentaryObserver observer;
    final Flap flap;

    /* package */ Flap$ActivityRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    public final Flap$ActivityRequest requestActivity(List<String> sectionAndFeedItemIds, Flap$CommentaryObserver observer) {
        this.oids = sectionAndFeedItemIds;
        this.observer = observer;
        super.enqueue();
        return this;
    }

    @Override
    protected final void performRequest() {
        // appendParams turns the list into one oid pair per id, so ["a","b"] adds &oid=a&oid=b; a
        // null list adds nothing.
        String serverMethodUrl = flap.buildUrl("/v1/social/activity", user, "oid", oids);
        try {
            Request get = NetworkManager.instance.newRequestBuilder().url(serverMethodUrl)
                    .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build();
            Response response = Flap.executeRequest(get, false);
            if (response.code() == 200) {
                CommentaryResult result = JsonSerializationWrapper.fromStream(NetworkManager.instance.wrapResponseStream(response), CommentaryResult.class);
                if (result != null) {
                    observer.onCommentary(result);
                } else {
                    observer.onError("CommentaryResult is null");
                }
            } else {
                observer.onError("Unexpected response from flap: " + response.message());
            }
        } catch (NetworkManager$BaseException e) {
            observer.onError(e.getMessage());
        } catch (IOException e) {
            Flap.log.error(e);
            observer.onError("Unexpected exception: " + e);
        } finally {
            // Cleared after every outcome, so the observer hears about each run once.
            observer = null;
        }
    }
}
