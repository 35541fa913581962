/*
 * The common contract for every content drawer row, whether it is built in code or bound from
 * JSON. ContentDrawerListItemBase supplies the defaults; subclasses set getItemType and override
 * getService, getChildren, isDisabled or canEdit where they differ.
 */
package flipboard.model;

import java.util.List;

/**
 * A row of the content drawer lists. getItemType tells the rows apart: 1 header, 3 folder,
 * 4 config section, 5 service, 7 search result, 8 section list item, 9 collapsed search
 * results, 10 guide switch, 11 notification, 12 loading row.
 */
public interface ContentDrawerListItem {
    int getItemType();

    String getTitle();

    String getName();

    String getDescription();

    /**
     * The service the row belongs to, or null.
     */
    String getService();

    /**
     * The rows shown when this row is opened as a nested list, or null when it has none.
     */
    List<ContentDrawerListItem> getChildren();

    boolean isDisabled();

    boolean canEdit();
}
