/*
 * Declaration order sets each constant's ordinal, so compareTo follows it; inserting a size
 * changes comparisons.
 */
package flipboard.model;

/**
 * Image sizes from small to extra large; NA (no size available) orders below all of them.
 */
public enum Image$Size {
    NA, S, M, L, XL
}
