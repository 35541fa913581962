/*
 * Maps each item to its text for Format.joinFormatted, once per item.
 */
package flipboard.util;

/**
 * Picks the text that stands for an item when a collection is joined.
 */
public interface Format$Selector {
    String select(Object item);
}
