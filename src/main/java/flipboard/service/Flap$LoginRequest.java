/*
 * Logs in with a Flipboard username and password through the account-request handling of
 * Flap$AccountRequest. login stores the credentials, the two flags and the observer, then
 * enqueues. The base class calls buildRequestUrl to get the URL.
 */
package flipboard.service;

class Flap$LoginRequest extends Flap$AccountRequest
{
    boolean forgetCurrentAccount;
    boolean migrateCurrentAccount;
    String password;
    String username;

    Flap$LoginRequest(Flap flap, User user)
    {
        super(flap, user);
    }

    @Override
    protected final String buildRequestUrl()
    {
        String url = flap.buildUrl("/v1/flipboard/login", this.user, new Object[] { "username", this.username, "password", this.password });
        // Each flag adds its parameter only when true. With both set, the URL ends
        // "&forgetCurrentAccount=true&migrateCurrentAccount=true".
        if (this.forgetCurrentAccount)
            url = url + "&forgetCurrentAccount=true";
        if (this.migrateCurrentAccount)
            url = url + "&migrateCurrentAccount=true";
        return url;
    }

    Flap$LoginRequest login(String username, String password, boolean forgetCurrentAccount, boolean migrateCurrentAccount, Flap$AccountRequestObserver observer)
    {
        this.observer = observer;
        this.username = username;
        this.password = password;
        this.forgetCurrentAccount = forgetCurrentAccount;
        this.migrateCurrentAccount = migrateCurrentAccount;
        enqueue();
        return this;
    }
}
