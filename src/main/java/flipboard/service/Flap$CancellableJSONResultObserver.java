/*
 * Marker interface adding no methods to the JSON observer contract.
 */
package flipboard.service;

public interface Flap$CancellableJSONResultObserver extends Flap$JSONResultObserver {
}
