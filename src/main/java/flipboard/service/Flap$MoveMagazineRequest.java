/*
 * Reorders magazines through /v1/curator/moveMagazineAfterMagazine. move stores the id of the
 * magazine to move, an optional anchor id and the observer, then enqueues. performRequest passes
 * the URL to Flap.fetchJson, which reports to the observer.
 */
package flipboard.service;

public class Flap$MoveMagazineRequest extends Flap$FlapRequest
{
    private String anchorId;
    private String moveId;
    Flap$JSONResultObserver observer;

    Flap$MoveMagazineRequest(Flap flap, User user)
    {
        super(flap, user);
    }

    public final Flap$MoveMagazineRequest move(String moveId, String anchorId, Flap$JSONResultObserver observer)
    {
        this.moveId = moveId;
        this.anchorId = anchorId;
        this.observer = observer;
        super.enqueue();
        return this;
    }

    @Override
    protected final void performRequest()
    {
        String url;
        // A null anchor leaves out the anchorId parameter entirely and sends only moveId; a
        // non-null anchor sends both.
        if (this.anchorId != null)
            url = this.flap.buildUrl("/v1/curator/moveMagazineAfterMagazine", this.user, new Object[] { "anchorId", this.anchorId, "moveId", this.moveId });
        else
            url = this.flap.buildUrl("/v1/curator/moveMagazineAfterMagazine", this.user, new Object[] { "moveId", this.moveId });
        Flap.fetchJson(this.observer, url);
    }
}
