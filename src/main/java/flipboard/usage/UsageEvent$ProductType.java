/*
 * The single product type value for usage events.
 */
package flipboard.usage;

public enum UsageEvent$ProductType {
    android
}
