/*
 * Used by FirstRunView.getCurrentPageType to name which of its two pages is showing.
 */
package flipboard.gui.firstrun;

/**
 * Pages of the first run: the cover, then the choice of categories.
 */
public enum FirstRunView$PageType {
    cover, category_selector
}
