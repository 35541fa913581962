/*
 * Loads a list of sections from a Flap path, optionally for one page key, and passes the parsed
 * SectionListResult to a Flap$SectionListObserver. start takes any path and page key, while
 * startFriends fixes them to the social section list and the friends key. performRequest makes
 * exactly one load or error callback and then clears the observer.
 */
package flipboard.service;

import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.SectionListResult;
import flipboard.util.HttpUtil;

import java.io.IOException;

public class Flap$SectionListRequest extends Flap$FlapRequest {
    String pageKey;
    String path;
    Flap$SectionListObserver observer;
    final Flap flap;

    public Flap$SectionListRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    public final Flap$SectionListRequest start(String path, String pageKey, Flap$SectionListObserver flapSectionListObserver) {
        this.path = path;
        this.pageKey = pageKey;
        this.observer = flapSectionListObserver;
        super.enqueue();
        return this;
    }

    public final Flap$SectionListRequest startFriends(Flap$SectionListObserver flapSectionListObserver) {
        // No leading slash here because performRequest adds one, giving /v1/social/sectionList.
        this.path = "v1/social/sectionList";
        this.pageKey = "friends";
        this.observer = flapSectionListObserver;
        super.enqueue();
        return this;
    }

    @Override
    protected final void performRequest() {
        String url = this.flap.buildUrl("/" + this.path, this.user);
        // A null pageKey sends no pageKey parameter; otherwise the encoded key is appended with &,
        // e.g. friends gives &pageKey=friends.
        if (this.pageKey != null) {
            url = url + "&pageKey=" + HttpUtil.encode(this.pageKey);
        }
        try {
            Response res = Flap.executeRequest(NetworkManager.instance.newRequestBuilder().url(url).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build(), false);
            if (res.code() != 200) {
                this.observer.onSectionListError("Unexpected response from flap: " + res.message());
                return;
            }
            SectionListResult sectionListResult = JsonSerializationWrapper.fromStream(NetworkManager.instance.wrapResponseStream(res), SectionListResult.class);
            // The parsed result is passed on without a null check, unlike the FLObject requests,
            // which turn a null body into a failure.
            this.observer.onSectionListLoaded(sectionListResult);
        } catch (NetworkManager$BaseException e) {
            this.observer.onSectionListError(e.getMessage());
        } catch (IOException e) {
            Flap.log.error(e);
            this.observer.onSectionListError("Unexpected exception: " + e);
        } finally {
            this.observer = null;
        }
    }
}
