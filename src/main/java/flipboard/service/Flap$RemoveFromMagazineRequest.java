/*
 * Removes an item from a target through the social destroy endpoint. start copies the item's id
 * and sourceURL into fields before enqueueing, so performRequest uses the values the item had at
 * that moment; the reply reaches the observer through Flap.fetchJson.
 */
package flipboard.service;

import flipboard.model.FeedItem;

public class Flap$RemoveFromMagazineRequest extends Flap$FlapRequest {
    private String oid;
    Flap$JSONResultObserver observer;
    private String target;
    private String url;
    final Flap flap;

    public Flap$RemoveFromMagazineRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    public final Flap$RemoveFromMagazineRequest start(String target, FeedItem feedItem, Flap$JSONResultObserver observer) {
        Object[] objArr = new Object[]{feedItem.getTitle(), target};
        this.target = target;
        this.oid = feedItem.id;
        this.url = feedItem.sourceURL;
        this.observer = observer;
        super.enqueue();
        return this;
    }

    @Override
    protected final void performRequest() {
        String fullUrl = this.flap.buildUrl("/v1/social/destroy", this.user, "url", this.url, "oid", this.oid, "target", this.target);
        Flap.fetchJson(this.observer, fullUrl);
    }
}
