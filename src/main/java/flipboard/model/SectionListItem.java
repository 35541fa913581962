/*
 * Adds type, pageKey, brick and author to a drawer section row, and reports its own row type to
 * the drawer.
 */
package flipboard.model;

/**
 * An entry of a service's section list: a feed that opens as a section, or a folder (with a
 * pageKey) that loads the next list.
 */
public class SectionListItem extends ContentDrawerListItemSection {
    public String type;
    public String pageKey;
    public ConfigBrick brick;
    public Author author;

    @Override
    public int getItemType() {
        return 8;
    }
}
