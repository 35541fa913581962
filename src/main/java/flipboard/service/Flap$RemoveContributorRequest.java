/*
 * Asks the curator endpoint to remove a contributor from a target. start stores the target,
 * contributor id and observer, enqueues, and returns itself; performRequest builds the URL from
 * those fields and hands the observer to Flap.fetchJson for the reply.
 */
package flipboard.service;

public class Flap$RemoveContributorRequest extends Flap$FlapRequest {
    private String contributorId;
    Flap$JSONResultObserver observer;
    private String target;
    final Flap flap;

    public Flap$RemoveContributorRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    public final Flap$RemoveContributorRequest start(String target, String contributorId, Flap$JSONResultObserver observer) {
        this.target = target;
        this.observer = observer;
        this.contributorId = contributorId;
        super.enqueue();
        return this;
    }

    @Override
    protected final void performRequest() {
        String fullUrl = this.flap.buildUrl("/v1/curator/removeContributor", this.user, "target", this.target, "contributorid", this.contributorId);
        Flap.fetchJson(this.observer, fullUrl);
    }
}
