/*
 * Fetches an API token for a client: start stores the client id and observer before enqueueing,
 * and performRequest sends client_id to /v1/users/getApiToken through buildUrl and lets fetchJson
 * report the reply to the observer.
 */
package flipboard.service;

class Flap$APITokenRequest extends Flap$FlapRequest {

    String clientId;
    Flap$JSONResultObserver observer;
    final Flap flap;

    /* package */ Flap$APITokenRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    public final Flap$APITokenRequest start(String clientId, Flap$JSONResultObserver observer) {
        this.clientId = clientId;
        this.observer = observer;
        super.enqueue();
        return this;
    }

    @Override
    protected final void performRequest() {
        String url = flap.buildUrl("/v1/users/getApiToken", user, "client_id", this.clientId);
        Flap.fetchJson(observer, url);
    }
}
