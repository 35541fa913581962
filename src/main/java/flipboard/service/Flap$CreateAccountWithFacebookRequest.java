/*
 * Builds the account-creation URL for Facebook single sign-on, with the service fixed to facebook
 * plus the service id and source.
 */
package flipboard.service;

public class Flap$CreateAccountWithFacebookRequest extends Flap$AccountRequest {
	@Override
	protected final String buildRequestUrl() {
		return this.flap.buildUrl("/v1/flipboard/createWithSSO", this.user, new Object[]{"service", "facebook", "serviceId", this.serviceId, "from", this.from});
	}

	String serviceId;
	String from;
	final Flap flap;

	Flap$CreateAccountWithFacebookRequest(Flap flap, User user) {
		super(flap, user);
		this.flap = flap;
	}
}
