/*
 * Plain JSON holder: stream is the list of categories, each with its own items.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

import java.util.List;

/**
 * A search reply with its results grouped by category.
 */
public class SearchResultStream extends JsonSerializable {
    public List<SearchResultCategory> stream;
}
