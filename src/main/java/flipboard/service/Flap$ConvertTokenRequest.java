/*
 * Exchanges a token through the convertToken endpoint. configure stores the token and observer and
 * enqueues, and performRequest leaves the fetch and the reporting to Flap.fetchJson.
 */
package flipboard.service;

public class Flap$ConvertTokenRequest extends Flap$FlapRequest {
	@Override
	protected final void performRequest() {
		String url = this.flap.buildUrl("/v1/users/convertToken", this.user, "token", this.token);
		Flap.fetchJson(this.observer, url);
	}

	Flap$JSONResultObserver observer;
	private String token;
	final Flap flap;

	public Flap$ConvertTokenRequest(Flap flap, User user) {
		super(flap, user);
		this.flap = flap;
	}

	public final Flap$ConvertTokenRequest configure(String token, Flap$JSONResultObserver observer) {
		this.token = token;
		this.observer = observer;
		super.enqueue();
		return this;
	}
}
