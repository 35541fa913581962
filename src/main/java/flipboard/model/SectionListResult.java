/*
 * Plain JSON holder for one page, with a success flag and an error message.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a section list; pageKey asks for the next page.
 */
public class SectionListResult extends JsonSerializable {
    public boolean success;
    public String errormessage;
    public String pageKey;
    public List<SectionListItem> sections;

    /**
     * The sections as drawer rows; null when the reply has none.
     */
    public List<ContentDrawerListItem> getItems() {
        // Returns a new list on every call, so changing it leaves sections alone; an empty
        // sections list gives an empty list, not null.
        return sections != null ? new ArrayList<ContentDrawerListItem>(sections) : null;
    }
}
