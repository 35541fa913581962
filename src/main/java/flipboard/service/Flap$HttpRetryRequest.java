/*
 * Fetches an already built URL through the retry handling of Flap$RetryRequest and forwards that
 * class's success and failure callbacks to a JSON observer. fetch sets the URL and observer before
 * enqueueing.
 */
package flipboard.service;

import flipboard.model.FLObject;

public class Flap$HttpRetryRequest extends Flap$RetryRequest
{
    Flap$JSONResultObserver observer;
    String url;

    Flap$HttpRetryRequest(Flap flap, User user)
    {
        super(flap, user);
    }

    @Override
    protected final String buildRequestUrl()
    {
        // Returned exactly as given; no endpoint or user parameters are added here.
        return this.url;
    }

    public final Flap$HttpRetryRequest fetch(String url, Flap$JSONResultObserver observer)
    {
        this.url = url;
        this.observer = observer;
        super.enqueue();
        return this;
    }

    @Override
    protected final void onFailure(String message)
    {
        this.observer.notifyFailure(message);
    }

    @Override
    protected final void onSuccess(FLObject result)
    {
        this.observer.notifySuccess(result);
    }
}
