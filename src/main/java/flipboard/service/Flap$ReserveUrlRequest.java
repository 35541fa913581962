/*
 * Reserves a URL through the social reserveURL endpoint and hands the parsed JSON to the observer.
 * start sets only the observer and enqueues. performRequest sends a POST with no body and turns
 * the reply into one notifySuccess or notifyFailure call.
 */
package flipboard.service;

import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;

import java.io.IOException;

class Flap$ReserveUrlRequest extends Flap$FlapRequest {
    Flap$JSONResultObserver observer;
    final Flap flap;

    Flap$ReserveUrlRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    public final Flap$ReserveUrlRequest start(Flap$JSONResultObserver flapJSONResultObserver) {
        this.observer = flapJSONResultObserver;
        super.enqueue();
        return this;
    }

    @Override
    protected final void performRequest() {
        String fullUrl = this.flap.buildUrl("/v1/social/reserveURL", this.user);
        try {
            // The URL carries only what buildUrl adds for the user; no other parameters are sent.
            Response res = Flap.executeRequest(NetworkManager.instance.newRequestBuilder().url(fullUrl).method("POST", (RequestBody) null).build(), false);
            if (res.code() != 200) {
                this.observer.notifyFailure("Unexpected response from flap: " + res.message());
                return;
            }
            FLObject jsonObject = JsonSerializationWrapper.fromStream(NetworkManager.instance.wrapResponseStream(res), FLObject.class);
            if (jsonObject != null) {
                // Success needs both a 200 status and a success flag in the body; a false flag
                // reports the server's errormessage instead.
                if (jsonObject.getBoolean("success")) {
                    this.observer.notifySuccess(jsonObject);
                    return;
                }
                this.observer.notifyFailure(jsonObject.getString("errormessage"));
                return;
            }
            this.observer.notifyFailure("Unexpected null response from flap");
        } catch (NetworkManager$BaseException e) {
            this.observer.notifyFailure(e.getMessage());
        } catch (IOException e) {
            Flap.log.error(e);
            this.observer.notifyFailure("unexpected exception: " + e);
        } finally {
            // Clearing the observer means each start call covers a single run.
            this.observer = null;
        }
    }
}
