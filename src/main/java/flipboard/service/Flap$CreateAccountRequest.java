/*
 * Supplies the account-creation URL for the shared account request flow, sending username,
 * password, email, real name, image, service, OAuth token and source. These fields have no setter
 * here, so package code assigns them directly.
 */
package flipboard.service;

public class Flap$CreateAccountRequest extends Flap$AccountRequest {
	@Override
	protected final String buildRequestUrl() {
		return this.flap.buildUrl("/v1/flipboard/create", this.user, new Object[]{"username", this.username, "password", this.password, "email", this.email, "realName", this.realName, "image", this.image, "service", this.service, "access_token", this.oauthToken, "from", this.from});
	}

	String username;
	String password;
	String email;
	String realName;
	String image;
	String from;
	String service;
	String oauthToken;
	final Flap flap;

	Flap$CreateAccountRequest(Flap flap, User user) {
		super(flap, user);
		this.flap = flap;
	}
}
