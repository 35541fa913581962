/*
 * Uploads an image file with its intended width, height and a reserved key, then reports the
 * parsed JSON result to one observer. uploadImage stores the inputs and enqueues. performRequest
 * posts the file as the body and calls exactly one of notifySuccess or notifyFailure.
 */
package flipboard.service;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;

import java.io.File;
import java.io.IOException;

public class Flap$UploadImageRequest extends Flap$FlapRequest {
    private File imageFile;
    private String mimeType;
    Flap$JSONResultObserver observer;
    private String reservedKey;
    private int height;
    private int width;
    final Flap flap;

    public Flap$UploadImageRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    /**
     * Width, height and reservedKey become URL parameters, and the file is streamed as the body
     * with the given mime type. The fields must be set before enqueue; returns this for chaining.
     */
    public final Flap$UploadImageRequest uploadImage(String reservedKey, File file, String mimeType, int width, int height, Flap$JSONResultObserver observer) {
        this.reservedKey = reservedKey;
        this.imageFile = file;
        this.mimeType = mimeType;
        this.observer = observer;
        this.width = width;
        this.height = height;
        super.enqueue();
        return this;
    }

    @Override
    protected final void performRequest() {
        String uri = this.flap.buildUrl("/v1/social/imageURL", this.user, "width", Integer.valueOf(this.width), "height", Integer.valueOf(this.height), "reserved", this.reservedKey);
        try {
            Response resp = Flap.executeRequest(NetworkManager.instance.newRequestBuilder().url(uri).method("POST", RequestBody.create(MediaType.parse(this.mimeType), this.imageFile)).build(), false);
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
