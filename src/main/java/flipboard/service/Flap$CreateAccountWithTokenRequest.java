/*
 * Builds the token-based single sign-on account-creation URL for any named service.
 */
package flipboard.service;

public class Flap$CreateAccountWithTokenRequest extends Flap$AccountRequest {
	@Override
	protected final String buildRequestUrl() {
		// api_server_url is added only when apiServerUrl is set; otherwise the parameters are
		// service, access_token and from.
		return this.apiServerUrl == null ? this.flap.buildUrl("/v1/flipboard/createWithSSOWithToken", this.user, new Object[]{"service", this.service, "access_token", this.accessToken, "from", this.from}) : this.flap.buildUrl("/v1/flipboard/createWithSSOWithToken", this.user, new Object[]{"service", this.service, "access_token", this.accessToken, "api_server_url", this.apiServerUrl, "from", this.from});
	}

	String accessToken;
	String service;
	String apiServerUrl;
	String from;
	final Flap flap;

	Flap$CreateAccountWithTokenRequest(Flap flap, User user) {
		super(flap, user);
		this.flap = flap;
	}
}
