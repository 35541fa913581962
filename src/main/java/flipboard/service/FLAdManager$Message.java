/*
 * The message type FLAdManager's observers receive.
 */
package flipboard.service;

/**
 * Messages FLAdManager sends to its observers; AD_RECEIVED carries the Ad.
 */
public enum FLAdManager$Message {
    AD_RECEIVED
}
