/*
 * Adds to the JSON result observer one abstract callback that receives the service name and the
 * server's error message.
 */
package flipboard.service;

/**
 * Result observer of a social action that the server may refuse until the user logs in to the
 * service again; reloginToService is called then instead of notifyFailure.
 */
public abstract class ServiceReloginObserver implements Flap$JSONResultObserver {
    public abstract void reloginToService(String service, String errorMessage);
}
