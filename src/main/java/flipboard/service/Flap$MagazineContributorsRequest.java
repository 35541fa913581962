/*
 * Fetches the contributors of one magazine section from /v1/curator/magazineContributors. fetch
 * stores the section id and the observer, then enqueues. performRequest hands the URL to
 * Flap.fetchJson, which delivers the JSON result to the observer.
 */
package flipboard.service;

class Flap$MagazineContributorsRequest extends Flap$FlapRequest
{
    Flap$JSONResultObserver observer;
    private String sectionId;

    Flap$MagazineContributorsRequest(Flap flap, User user)
    {
        super(flap, user);
    }

    public final Flap$MagazineContributorsRequest fetch(String sectionId, Flap$JSONResultObserver observer)
    {
        this.sectionId = sectionId;
        this.observer = observer;
        super.enqueue();
        return this;
    }

    @Override
    protected final void performRequest()
    {
        String url = flap.buildUrl("/v1/curator/magazineContributors", this.user, new Object[] { "sectionid", this.sectionId });
        Flap.fetchJson(this.observer, url);
    }
}
