/*
 * Downloads the static first-launch section list and hands it to a typed observer as a map from
 * string keys to lists of DefaultSectionInfo. The request always uses the global manager's current
 * user, and configure stores the observer and enqueues. performRequest fetches the static URL,
 * parses the body with a type descriptor, reports once, and clears the observer in finally.
 */
package flipboard.service;

import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.DefaultSectionInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class Flap$DefaultSectionsRequest extends Flap$FlapRequest {
	@Override
	protected final void performRequest() {
		String url = this.flap.buildStaticUrl("firstLaunchFeedDirect.json", this.user);

		try {
			Response response = Flap.executeRequest(NetworkManager.instance.newRequestBuilder()
					.url(url)
					.header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
					.build(), false);
			if (response.code() == 200) {
				// The anonymous type reference carries the full generic map type to the parser.
				Flap$DefaultSectionsRequest$1 typeReference = new Flap$DefaultSectionsRequest$1(this);
				Map sectionLists = (Map) JsonSerializationWrapper.fromStreamDescriptor(NetworkManager.instance.wrapResponseStream(response), typeReference);
				// A null parse result is reported as a failure rather than passed on.
				if (sectionLists != null) {
					this.observer.notifySuccess(sectionLists);
				} else {
					this.observer.notifyFailure("Unexpected null response from flap");
				}
			} else {
				// Non-200 replies are logged as a warning before being reported.
				Flap.log.warning("Unexpected response from flap: " + response.message(), new Object[0]);
				this.observer.notifyFailure("Unexpected response from flap: " + response.message());
			}

		} catch (NetworkManager$BaseException e) {
			this.observer.notifyFailure(e.getMessage());
			return;
		} catch (IOException e) {
			Flap.log.error(e);
			this.observer.notifyFailure("unexpected exception: " + e);
			return;
		} finally {
			this.observer = null;
		}
	}

	Flap$TypedResultObserver<Map<String, ArrayList<DefaultSectionInfo>>> observer;
	final Flap flap;

	public Flap$DefaultSectionsRequest(Flap flap) {
		super(flap, FlipboardManager.instance.user);
		this.flap = flap;
	}

	/**
	 * Takes a raw observer, so the map type is not checked when it is stored.
	 */
	public final Flap$DefaultSectionsRequest configure(Flap$TypedResultObserver observer) {
		this.observer = observer;
		super.enqueue();
		return this;
	}
}
