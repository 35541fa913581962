/*
 * Callbacks for one section search. Each one receives the query it answers, and the category,
 * more-results, completion and error callbacks also get the request time.
 */
package flipboard.service;

import flipboard.model.SearchResultCategory;
import flipboard.model.SearchResultItem;

import java.util.List;

/**
 * Receives the results of a section search, one item at a time or by category.
 */
public interface Flap$SearchObserver {
    void onSearchResult(String query, SearchResultItem item);

    void onCategoryResults(String query, List<SearchResultCategory> categories, long requestTime);

    /**
     * page is the page of more results delivered for a category.
     */
    void onMoreResults(String query, List<SearchResultCategory> categories, int page, long requestTime);

    void onSearchComplete(String query, long requestTime);

    void onSearchError(Exception e, String query, long requestTime);
}
