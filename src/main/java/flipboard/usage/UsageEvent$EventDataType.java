/*
 * Usage event values telling whether a magazine is public or private.
 */
package flipboard.usage;

public enum UsageEvent$EventDataType {
    public_mag, private_mag
}
