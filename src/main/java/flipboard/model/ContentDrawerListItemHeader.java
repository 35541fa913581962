/*
 * A header row of item type 1 whose title and description are set through the constructor; unlike
 * the base row, it always reports disabled.
 */
package flipboard.model;

/**
 * A header row that titles the rows below it.
 */
public class ContentDrawerListItemHeader extends ContentDrawerListItemBase {

    public ContentDrawerListItemHeader(String title, String description) {
        this.title = title;
        this.description = description;
    }

    @Override
    public int getItemType() {
        return 1;
    }

    @Override
    public boolean isDisabled() {
        return true;
    }
}
