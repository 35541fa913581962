/*
 * Fetches the alsoFlippedIn curator result for one item id and delivers the parsed
 * AlsoFlippedResult or an error text to an observer. configure stores the id and observer and
 * enqueues. performRequest then sends the GET, treats any status other than 200 as a failure, and
 * reports once on each path.
 */
package flipboard.service;

import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.AlsoFlippedResult;

import java.io.IOException;

public class Flap$AlsoFlippedRequest extends Flap$FlapRequest {
	@Override
	protected final void performRequest() {
		String url = this.flap.buildUrl("/v1/curator/alsoFlippedIn", this.user, "oid", this.oid);

		try {
			Response response = Flap.executeRequest(NetworkManager.instance.newRequestBuilder()
					.url(url)
					.header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
					.build(), false);
			// Non-200 replies are rejected before the body is read.
			if (response.code() != 200) {
				this.observer.notifyFailure("Unexpected response from flap: " + response.message());
				return;
			}

			AlsoFlippedResult result = JsonSerializationWrapper.fromStream(NetworkManager.instance.wrapResponseStream(response), AlsoFlippedResult.class);
			this.observer.notifySuccess(result);
		} catch (NetworkManager$BaseException e) {
			this.observer.notifyFailure(e.getMessage());
			return;
		} catch (IOException e) {
			Flap.log.error(e);
			this.observer.notifyFailure("Unexpected exception: " + e);
			return;
		} finally {
			// Runs on every exit path, including the early returns, so the observer is dropped
			// after its single report.
			this.observer = null;
		}
	}

	String oid;
	Flap$AlsoFlippedObserver observer;
	final Flap flap;

	public Flap$AlsoFlippedRequest(Flap flap, User user) {
		super(flap, user);
		this.flap = flap;
	}

	public final Flap$AlsoFlippedRequest configure(String oid, Flap$AlsoFlippedObserver observer) {
		this.oid = oid;
		this.observer = observer;
		super.enqueue();
		return this;
	}
}
