/*
 * Callback pair through which Flap requests report either a failure message or a parsed JSON
 * result.
 */
package flipboard.service;

import flipboard.model.FLObject;

public interface Flap$JSONResultObserver
{
    public abstract void notifyFailure(String message);

    public abstract void notifySuccess(FLObject result);
}
