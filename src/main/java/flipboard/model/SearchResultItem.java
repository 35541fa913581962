/*
 * Plain JSON holder. Because remoteid is declared as Object, it needs an instanceof check or
 * String.valueOf before it can be compared or sent as an id.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

/**
 * One search result: a section that can be opened or followed. The remote id may come as a
 * string or a number.
 */
public class SearchResultItem extends JsonSerializable {
    /**
     * Marks the category holding the best match.
     */
    public static final String FEED_TYPE_TOP_RESULT = "topResult";

    public Object remoteid;
    public String title;
    public String description;
    public String imageURL;
    public String service;
    public String feedType;
    public String category;
}
