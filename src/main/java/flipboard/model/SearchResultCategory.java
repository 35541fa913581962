/*
 * Groups search result items under one category key and its title.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

import java.util.List;

public class SearchResultCategory extends JsonSerializable {
    public String category;
    public String categoryTitle;
    public List<SearchResultItem> searchResultItems;
}
