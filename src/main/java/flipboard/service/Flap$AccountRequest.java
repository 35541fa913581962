/*
 * Base for account requests that post form data to the Flap server and get back a UserInfo.
 * Subclasses supply the full URL through buildRequestUrl. performRequest splits that URL into
 * endpoint and form body, posts it, and maps the reply onto the observer's notifyMaintenance,
 * notifyErrorCode, notifyFailure or notifySuccess. The observer must be set before the request
 * runs, and it is cleared when the run ends.
 */
package flipboard.service;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import flipboard.abtest.Experiments;
import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.UserInfo;

import java.io.IOException;

public abstract class Flap$AccountRequest extends Flap$FlapRequest {

    public Flap$AccountRequestObserver observer;
    long startTime;

    Flap$AccountRequest(Flap flap, User user) {
        super(flap, user);
    }

    @Override
    protected final void performRequest() {
        assert observer != null;

        startTime = System.currentTimeMillis();

        String url = buildRequestUrl();
        // The parameters, passwords among them, are posted as a form, so the URL carries none.
        int query = url.indexOf('?');

        try {
            // The URL must contain '?': the part before it becomes the endpoint and the rest
            // becomes the body, so host/v1/x/7?userid=7&email=a posts userid=7&email=a to
            // host/v1/x/7. buildUrl always adds the '?'.
            Request post = NetworkManager.instance.newRequestBuilder().url(url.substring(0, query))
                    .method("POST", RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8"), url.substring(query + 1))).build();
            Response response = Flap.executeRequest(post, false);

            switch (response.code()) {
                case 418:
                    // HTTP 418 signals that Flipboard is down for maintenance
                    observer.notifyMaintenance();
                    break;
                case 200:
                    UserInfo userInfoResponse = JsonSerializationWrapper.fromStream(NetworkManager.instance.wrapResponseStream(response), UserInfo.class);
                    if (userInfoResponse == null) {
                        observer.notifyFailure("Unexpected null response from flap");
                    } else {
                        if (!userInfoResponse.success) {
                            // A 200 reply can still carry a server-side failure; a missing message
                            // is passed on as an empty string.
                            observer.notifyErrorCode(userInfoResponse.errorcode, userInfoResponse.errormessage != null ? userInfoResponse.errormessage : "");
                        } else {
                            Experiments.saveServerExperiments(userInfoResponse.experiments);
                            // Some replies wrap the account in userInfo; when that field is
                            // absent, the whole response is passed on.
                            observer.notifySuccess(userInfoResponse.userInfo != null ? userInfoResponse.userInfo : userInfoResponse);
                        }
                    }
                    break;
                default:
                    observer.notifyFailure("Unexpected response from flap: " + response.message());
                    break;
             }
        } catch (NetworkManager$BaseException e) {
            observer.notifyFailure(e.getMessage());
        } catch (IOException e) {
            Flap.log.error(e);
            observer.notifyFailure("unexpected exception: " + e);
        } finally {
            // Cleared on every outcome, so a second run needs a new observer first.
            observer = null;
        }
    }

    protected abstract String buildRequestUrl();
}
