/*
 * Loads commentary for a list of item ids, one page at a time via pageKey, from a configurable
 * endpoint. The CommentaryResult goes to the commentary observer through onCommentary, and
 * failures go through onError. configure sets all fields and enqueues; performRequest checks the
 * status, parses the body and clears the observer in finally.
 */
package flipboard.service;

import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.CommentaryResult;

import java.io.IOException;
import java.util.List;

public class Flap$CommentaryRequest extends Flap$FlapRequest {
	@Override
	protected final void performRequest() {
		// The whole oids list is handed to buildUrl as a single value under oid; buildUrl decides
		// how it becomes query text.
		String url = this.flap.buildUrl(this.endpoint, this.user, new Object[]{"oid", this.oids, "pageKey", this.pageKey});

		try {
			Response response = Flap.executeRequest(NetworkManager.instance.newRequestBuilder()
					.url(url)
					.header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
					.build(), false);
			if (response.code() != 200) {
				this.observer.onError("Unexpected response from flap: " + response.message());
				return;
			}

			CommentaryResult result = JsonSerializationWrapper.fromStream(NetworkManager.instance.wrapResponseStream(response), CommentaryResult.class);
			this.observer.onCommentary(result);
		} catch (NetworkManager$BaseException e) {
			this.observer.onError(e.getMessage());
			return;
		} catch (IOException e) {
			Flap.log.error(e);
			this.observer.onError("Unexpected exception: " + e);
			return;
		} finally {
			this.observer = null;
		}
	}

	List<String> oids;
	Flap$CommentaryObserver observer;
	private String pageKey;
	final Flap flap;
	/**
	 * configure overwrites this default unconditionally, so passing a null endpoint replaces it
	 * with null.
	 */
	private String endpoint = "/v1/social/commentary";

	Flap$CommentaryRequest(Flap flap, User user) {
		super(flap, user);
		this.flap = flap;
	}

	public final Flap$CommentaryRequest configure(List<String> oids, String endPoint, String pageKey, Flap$CommentaryObserver observer) {
		this.oids = oids;
		this.observer = observer;
		this.endpoint = endPoint;
		this.pageKey = pageKey;
		super.enqueue();
		return this;
	}
}
