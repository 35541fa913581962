/*
 * Asks the server whether a username is acceptable and forwards the reply to a JSON observer.
 * configure stores the name and observer and enqueues. performRequest sends the GET, rejects
 * non-200 statuses and parses the body as an FLObject. It reports success only when the success
 * flag is true and otherwise passes on the server's errormessage. Every outcome notifies the
 * observer once, and the finally block then clears it.
 */
package flipboard.service;

import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;

import java.io.IOException;

public class Flap$CheckUsernameRequest extends Flap$FlapRequest {
	@Override
	protected final void performRequest() {
		String url = this.flap.buildUrl("/v1/flipboard/checkUsername", this.user, "username", this.username);

		try {
			Response response = Flap.executeRequest(NetworkManager.instance.newRequestBuilder()
					.url(url)
					.header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
					.build(), false);
			if (response.code() != 200) {
				this.observer.notifyFailure("Unexpected response from flap: " + response.message());
				return;
			}

			FLObject result = JsonSerializationWrapper.fromStream(NetworkManager.instance.wrapResponseStream(response), FLObject.class);
			// A null parse result gets its own failure text rather than reaching the observer.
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
			return;
		} catch (IOException e) {
			// I/O errors are logged as well as reported, while NetworkManager errors only pass
			// their message on.
			Flap.log.error(e);
			this.observer.notifyFailure("unexpected exception: " + e);
			return;
		} finally {
			this.observer = null;
		}
	}

	Flap$JSONResultObserver observer;
	private String username;
	final Flap flap;

	public Flap$CheckUsernameRequest(Flap flap, User user) {
		super(flap, user);
		this.flap = flap;
	}

	public final Flap$CheckUsernameRequest configure(String username, Flap$JSONResultObserver observer) {
		this.username = username;
		this.observer = observer;
		super.enqueue();
		return this;
	}
}
