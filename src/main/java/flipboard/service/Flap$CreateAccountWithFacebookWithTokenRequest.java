/*
 * Builds the account-creation URL for Facebook single sign-on with an access token, sending
 * service facebook, the service id, the token and the source.
 */
package flipboard.service;

public class Flap$CreateAccountWithFacebookWithTokenRequest extends Flap$AccountRequest {
	@Override
	protected final String buildRequestUrl() {
		return this.flap.buildUrl("/v1/flipboard/createWithSSOWithToken", this.user, new Object[]{"service", "facebook", "serviceId", this.serviceId, "access_token", this.accessToken, "from", this.from});
	}

	String serviceId;
	String accessToken;
	String from;
	final Flap flap;

	Flap$CreateAccountWithFacebookWithTokenRequest(Flap flap, User user) {
		super(flap, user);
		this.flap = flap;
	}
}
