/*
 * Posts a message to a social service, either as a new compose or as a share of an existing item
 * with a comment. The outcome goes to an observer that can also be asked to log in to a service
 * again. The item id and section are fixed at construction, while compose supplies the text,
 * service, targets and link and then enqueues. On success, performRequest records a usage event
 * for services other than flipboard. Failures go either to a relogin prompt or to reportFailure,
 * which may also file a crash report.
 */
package flipboard.service;

import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FLObject;
import flipboard.usage.UsageEvent$EventAction;
import flipboard.usage.UsageV2MigrationHelper;
import flipboard.util.HttpUtil;
import flipboard.util.JavaUtil;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import net.hockeyapp.android.ExceptionHandler;

class Flap$ComposeRequest extends Flap$FlapRequest {
	Flap$ComposeRequest(Flap flap, User user, String oid, Section section) {
		super(flap, user);
		this.flap = flap;
		this.oid = oid;
		this.section = section;
	}

	@Override
	protected final void performRequest() {
		String sectionRemoteid = null;
		// The section id is sent only when a section exists and its remote id is non-empty;
		// otherwise null goes to buildUrl.
		if (this.section != null && !JavaUtil.isEmpty(this.section.tocSection.remoteid)) {
			sectionRemoteid = this.section.tocSection.remoteid;
		}

		String url = "";
		// A null oid selects compose with a message parameter. Otherwise shareWithComment sends
		// the same text under text, together with the oid.
		if (this.oid == null) {
			url = this.flap.buildUrl("/v1/social/compose", this.user, new Object[]{"message", this.message, "service", this.service, "url", this.url, "sectionid", sectionRemoteid});
		} else {
			url = this.flap.buildUrl("/v1/social/shareWithComment", this.user, new Object[]{"text", this.message, "service", this.service, "oid", this.oid, "url", this.url, "sectionid", sectionRemoteid});
		}

		// Each target adds its own encoded target parameter, so targets ["a", "b"] append
		// "&target=" twice, in list order.
		if (this.targets != null) {
			StringBuilder builder = new StringBuilder();
			Iterator targetIterator = this.targets.iterator();

			while (targetIterator.hasNext()) {
				String target = (String) targetIterator.next();
				builder.append("&target=");
				builder.append(HttpUtil.urlEncode(target));
			}

			url = url + builder.toString();
		}


		try {
			Response response = Flap.executeRequest(NetworkManager.instance.newRequestBuilder()
					.url(url)
					.header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
					.build(), false);
			if (response.code() != 200) {
				this.reportFailure(url, "Unexpected response from flap: " + response.message());
				return;
			}

			FLObject result = JsonSerializationWrapper.fromStream(NetworkManager.instance.wrapResponseStream(response), FLObject.class);
			if (result != null) {
				if (result.getBoolean("success")) {
					// service must be non-null here; posts to the flipboard service are not logged
					// as social usage events.
					if (!this.service.equals("flipboard")) {
						if (this.oid == null) {
							UsageV2MigrationHelper.getSocialActionEvent(UsageEvent$EventAction.compose, this.section, this.url, this.service).submit();
						} else {
							UsageV2MigrationHelper.getSocialActionEvent(UsageEvent$EventAction.share, this.section, this.url, this.service).submit();
						}
					}

					this.observer.notifySuccess(result);
				} else {
					FLObject targetResponses = result.getObject("targetResponses");
					String errorMessage = result.getString("errormessage");
					boolean requestedRelogin = false;
					String serviceName = null;
					// The first target entry whose action is relogin and that names a service
					// wins, and serviceName then holds that service. When nothing matches,
					// serviceName keeps the last inspected value but is never used.
					if (targetResponses != null) {
						Iterator responseKeys = targetResponses.keySet().iterator();

						while (responseKeys.hasNext()) {
							String key = (String) responseKeys.next();
							FLObject targetResponse = targetResponses.getObject(key);
							String action = targetResponse.getString("action");
							serviceName = targetResponse.getString("service");
							if (serviceName != null && action != null && action.equals("relogin")) {
								requestedRelogin = true;
								break;
							}
						}

						if (requestedRelogin) {
							this.observer.reloginToService(serviceName, errorMessage);
						}
					}

					// Relogin and plain failure are exclusive: the observer gets one or the other,
					// never both.
					if (!requestedRelogin) {
						this.observer.notifyFailure(errorMessage);
					}
				}
			} else {
				this.reportFailure(url, "Unexpected null response from flap");
			}
		} catch (NetworkManager$BaseException e) {
			this.reportFailure(url, e.getMessage());
			return;
		} catch (IOException e) {
			Flap.log.error(e);
			this.reportFailure(url, "unexpected exception: " + e);
			return;
		} finally {
			this.observer = null;
		}
	}

	/**
	 * Notifies the observer first. Then, if the remote config flag is on and the network is
	 * usable, it saves a synthetic exception whose description adds the URL and error text. All
	 * callers are inside performRequest's try block, so the observer is still set when this runs.
	 */
	private void reportFailure(final String url, final String errorMessage) {
		this.observer.notifyFailure(errorMessage);
		if (FlipboardManager.instance.getConfig().LogComposeRequestFailuresToHockeyApp && NetworkManager.instance.isUsable()) {
			ExceptionHandler.saveException(new IllegalArgumentException("Compose Request Failed"), new FlCrashListener() {
				@Override
				public final String getDescription() {
					// Extends the listener's default description instead of replacing it.
					StringBuilder builder = new StringBuilder(super.getDescription()).append("\n\n");
					builder.append("url = ").append(url).append("\n\n");
					builder.append("errorMessage = ").append(errorMessage).append("\n\n");
					return builder.toString();
				}
			});
		}
	}

	String message;
	ServiceReloginObserver observer;
	private String service;
	private List<String> targets;
	final Flap flap;
	private String url = null;
	/**
	 * Fixed at construction: null means a new compose, non-null a share of that item.
	 */
	private final String oid;
	private final Section section;

	public Flap$ComposeRequest compose(String message, String service, List<String> targets, String url, ServiceReloginObserver observer) {
		this.message = message;
		this.service = service;
		this.targets = targets;
		this.url = url;
		this.observer = observer;
		super.enqueue();
		return this;
	}
}
