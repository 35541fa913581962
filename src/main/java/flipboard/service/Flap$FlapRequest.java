/*
 * Base for the Flap requests. A subclass stores its parameters, then calls enqueue to hand itself
 * to Flap.executor. The executor's call to run performs the network work in performRequest.
 */
package flipboard.service;

public abstract class Flap$FlapRequest
    implements Runnable
{
    final Flap flap;
    /**
     * Fixed at construction; the two-argument constructor always passes false.
     */
    protected final boolean useCache;
    final User user;

    protected Flap$FlapRequest(Flap flap, User user)
    {
        this(flap, user, false);
    }

    protected Flap$FlapRequest(Flap flap, User user, boolean useCache)
    {
        this.flap = flap;
        this.user = user;
        this.useCache = useCache;
    }

    /**
     * These requests cannot be cancelled. This only logs a warning naming the concrete class and
     * returns false.
     */
    public boolean cancel()
    {
        Flap.log.warning("Don't know how to cancel this request: %s", new Object[] { getClass().getName() });
        return false;
    }

    public void enqueue()
    {
        Flap.executor.execute(this);
    }

    protected abstract void performRequest();

    @Override
    public void run()
    {
        performRequest();
    }
}
