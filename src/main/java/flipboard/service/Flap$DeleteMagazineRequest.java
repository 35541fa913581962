/*
 * Destroys the magazine named by target through the curator API. configure stores the target and
 * observer and enqueues, and performRequest passes the built URL and the observer to
 * Flap.fetchJson.
 */
package flipboard.service;

public class Flap$DeleteMagazineRequest extends Flap$FlapRequest {
	@Override
	protected final void performRequest() {
		String url = this.flap.buildUrl("/v1/curator/destroyMagazine", this.user, new Object[]{"target", this.target});
		Flap.fetchJson(this.observer, url);
	}

	Flap$JSONResultObserver observer;
	private String target;
	final Flap flap;

	public Flap$DeleteMagazineRequest(Flap flap, User user) {
		super(flap, user);
		this.flap = flap;
	}

	public final Flap$DeleteMagazineRequest configure(String target, Flap$JSONResultObserver observer) {
		this.target = target;
		this.observer = observer;
		super.enqueue();
		return this;
	}
}
