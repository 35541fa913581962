/*
 * Accepts a contributor invite: start records the target, invite token and observer before
 * enqueueing, and performRequest sends both values as query pairs to
 * /v1/curator/acceptContributorInvite, leaving fetchJson to parse the reply and notify the
 * observer.
 */
package flipboard.service;

public class Flap$AcceptContributorInviteRequest extends Flap$FlapRequest {

    private String target;
    private String inviteToken;
    Flap$JSONResultObserver observer;
    final Flap flap;

    public Flap$AcceptContributorInviteRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    public final Flap$AcceptContributorInviteRequest start(String target, String inviteToken, Flap$JSONResultObserver observer) {
        this.target = target;
        this.observer = observer;
        this.inviteToken = inviteToken;
        super.enqueue();
        return this;
    }

    @Override
    protected final void performRequest() {
        String url = flap.buildUrl("/v1/curator/acceptContributorInvite", user, "target", target, "inviteToken", inviteToken);
        Flap.fetchJson(observer, url);
    }
}
