/*
 * Logs a user in to a configured service with a username and password, building the login URL from
 * the ConfigService given at construction. login stores the credentials and observer, then
 * enqueues.
 */
package flipboard.service;

import flipboard.model.ConfigService;

public class Flap$ServiceLoginXauthRequest extends Flap$AccountRequest {
    ConfigService config;
    String password;
    String username;
    final Flap flap;

    public Flap$ServiceLoginXauthRequest(Flap flap, User user, ConfigService configService) {
        super(flap, user);
        this.flap = flap;
        this.config = configService;
    }

    public Flap$ServiceLoginXauthRequest login(String username, String password, Flap$AccountRequestObserver flapAccountRequestObserver) {
        this.observer = flapAccountRequestObserver;
        this.username = username;
        this.password = password;
        enqueue();
        return this;
    }

    @Override
    protected final String buildRequestUrl() {
        // The user name parameter falls back to "username" when the config names none. A config
        // endpoint replaces /v1/users/xauthLogin, and only the xauthLogin form also sends
        // loginService with the config id.
        String userNameKey = this.config.authenticationUserNameKey != null ? this.config.authenticationUserNameKey : "username";
        return this.config.authenticationEndPoint != null ? this.flap.buildUrl("/" + this.config.authenticationEndPoint, this.user, userNameKey, this.username, "password", this.password) : this.flap.buildUrl("/v1/users/xauthLogin", this.user, userNameKey, this.username, "password", this.password, "loginService", this.config.id);
    }
}
