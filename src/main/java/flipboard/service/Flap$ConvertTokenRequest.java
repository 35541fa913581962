package flipboard.service;

import flipboard.util.Log;

public class Flap$ConvertTokenRequest extends Flap$FlapRequest {
	@Override
	protected final void performRequest() {
		String url = this.flap.buildUrl("/v1/users/convertToken", this.user, "token", this.token);
		Log log = Flap.log;
		(new Object[1])[0] = url;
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
		Log log = Flap.log;
		(new Object[1])[0] = token;
		this.token = token;
		this.observer = observer;
		super.enqueue();
		return this;
	}
}
