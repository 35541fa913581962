/*
 * Uploads avatar image bytes to the flap service and reports the parsed JSON result to a single
 * observer. uploadAvatar stores the data, mime type and observer, then enqueues. performRequest
 * later posts the bytes and calls exactly one of notifySuccess or notifyFailure.
 */
package flipboard.service;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;

import java.io.IOException;

public class Flap$UploadAvatarRequest extends Flap$FlapRequest {
    private byte[] imageData;
    private String mimeType;
    Flap$JSONResultObserver observer;
    final Flap flap;

    public Flap$UploadAvatarRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    /**
     * The fields must be set before enqueue because performRequest reads them; returns this for
     * chaining.
     */
    public final Flap$UploadAvatarRequest uploadAvatar(byte[] bytes, String mimeType, Flap$JSONResultObserver observer) {
        this.imageData = bytes;
        this.mimeType = mimeType;
        this.observer = observer;
        super.enqueue();
        return this;
    }

    @Override
    protected final void performRequest() {
        String uri = this.flap.buildUrl("/v1/flipboard/uploadImage", this.user, "type", "Avatar");
        try {
            Response resp = Flap.executeRequest(NetworkManager.instance.newRequestBuilder().url(uri).method("POST", RequestBody.create(MediaType.parse(this.mimeType), this.imageData)).build(), false);
            if (resp.code() != 200) {
                this.observer.notifyFailure("Unexpected response from flap: " + resp.message());
                return;
            }
            FLObject result = JsonSerializationWrapper.fromStream(NetworkManager.instance.wrapResponseStream(resp), FLObject.class);
            if (result != null) {
                if (result.getBoolean("success")) {
                    this.observer.notifySuccess(result);
                } else {
                    this.observer.notifyFailure(result.getString("errormessage"));
                }
            } else {
                this.observer.notifyFailure("Unexpected null response from flap");
            }
        } catch (NetworkManager$BaseException e) {
            this.observer.notifyFailure(e.getMessage());
        } catch (IOException e) {
            Flap.log.error(e);
            this.observer.notifyFailure("unexpected exception: " + e);
        } finally {
            this.observer = null;
        }
    }
}
