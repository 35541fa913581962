/*
 * A content drawer row for a folder, of item type 3. It reports its own service field and exposes
 * its ConfigSection list as child rows.
 */
package flipboard.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of the content guide, opened as a nested list of its sections.
 */
public class ConfigFolder extends ContentDrawerListItemBase {
    public String groupid;
    public String categoryTitle;
    public String service;
    public List<ConfigSection> sections;

    @Override
    public int getItemType() {
        return 3;
    }

    @Override
    public String getService() {
        return service;
    }

    @Override
    public List<ContentDrawerListItem> getChildren() {
        // Copies sections into a new list so it fits the declared List<ContentDrawerListItem>, and
        // changes to the returned list leave sections untouched. Null sections gives null, meaning
        // the row has no children.
        return sections != null ? new ArrayList<ContentDrawerListItem>(sections) : null;
    }
}
