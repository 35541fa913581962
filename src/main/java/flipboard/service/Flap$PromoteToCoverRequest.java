/*
 * Makes a feed item the cover of a magazine target through /v1/curator/editMagazine, which takes
 * edits as repeated key and value parameters. promote stores the target, the item and the
 * observer, then enqueues. performRequest sends the URL through Flap.fetchJson, which reports to
 * the observer.
 */
package flipboard.service;

import flipboard.model.FeedItem;

public class Flap$PromoteToCoverRequest extends Flap$FlapRequest
{
    private FeedItem feedItem;
    Flap$JSONResultObserver observer;
    private String target;

    public Flap$PromoteToCoverRequest(Flap flap, User user)
    {
        super(flap, user);
    }

    public final Flap$PromoteToCoverRequest promote(String target, FeedItem feedItem, Flap$JSONResultObserver observer)
    {
        this.target = target;
        this.feedItem = feedItem;
        this.observer = observer;
        super.enqueue();
        return this;
    }

    @Override
    protected final void performRequest()
    {
        String url;
        String imageUrl = this.feedItem.getImageUrl();
        // With an image URL, two keys go out in order, coverItemId then imageURL, followed by two
        // values in the same order: the item id then the image URL. Each key is matched to its
        // value only by position. Without an image URL, only coverItemId is set.
        if (imageUrl != null)
            url = this.flap.buildUrl("/v1/curator/editMagazine", this.user, new Object[] { "target", this.target, "key", "coverItemId", "key", "imageURL", "value", this.feedItem.id, "value", imageUrl });
        else
            url = this.flap.buildUrl("/v1/curator/editMagazine", this.user, new Object[] { "target", this.target, "key", "coverItemId", "value", this.feedItem.id });
        Flap.fetchJson(this.observer, url);
    }
}
