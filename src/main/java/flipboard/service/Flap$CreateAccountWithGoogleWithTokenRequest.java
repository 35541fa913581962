/*
 * Builds the token-based single sign-on account-creation URL with the service fixed to googleplus,
 * sending only the access token.
 */
package flipboard.service;

public class Flap$CreateAccountWithGoogleWithTokenRequest extends Flap$AccountRequest {
	String accessToken;
	final Flap flap;

	Flap$CreateAccountWithGoogleWithTokenRequest(Flap flap, User user) {
		super(flap, user);
		this.flap = flap;
	}

	@Override
	protected final String buildRequestUrl() {
		return this.flap.buildUrl("/v1/flipboard/createWithSSOWithToken", this.user, new Object[]{"service", "googleplus", "access_token", this.accessToken});
	}
}
