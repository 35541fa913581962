/*
 * Usage event values naming where an item flip started.
 */
package flipboard.usage;

public enum UsageEvent$FlipItemNavFrom {
    detail, layout, widget
}
