/*
 * Ad event names, sent as lower-case strings.
 */
package flipboard.service;

/**
 * The event reported with an ad impression, sent in lower case.
 */
public enum FLAdManager$ImpressionEvent {
    IMPRESSION;

    @Override
    public String toString() {
        // Locale.ROOT keeps the lower-casing the same whatever the device language is.
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
