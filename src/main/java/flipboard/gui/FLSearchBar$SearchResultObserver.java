/*
 * Callback through which FLSearchBar reports each result or cancellation, tagged with the request
 * time so a listener can tell replies apart.
 */
package flipboard.gui;

import flipboard.model.SearchResultCategory;

import java.util.List;

/**
 * Told of the results of the search bar's queries. isOldQuery is true when the text changed since
 * the query was sent; requestTime is when it was sent, in milliseconds.
 */
public interface FLSearchBar$SearchResultObserver {

    void onSearchResults(List<SearchResultCategory> categories, boolean isOldQuery, long requestTime);

    /**
     * The query failed or was dropped because the text was cleared.
     */
    void onSearchCanceled(long requestTime);
}
