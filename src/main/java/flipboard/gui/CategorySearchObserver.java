/*
 * Gives empty bodies to three callbacks of Flap$SearchObserver: the single-item, more-results and
 * completion answers. A subclass therefore writes only the remaining callbacks, which this
 * abstract class leaves to it.
 */
package flipboard.gui;

import flipboard.model.SearchResultCategory;
import flipboard.model.SearchResultItem;
import flipboard.service.Flap$SearchObserver;

import java.util.List;

/**
 * Observes a search for its results by category (onCategoryResults) or its failure; the other
 * answers of the search are not used.
 */
abstract class CategorySearchObserver implements Flap$SearchObserver {

    @Override
    public void onSearchResult(String query, SearchResultItem item) {
    }

    @Override
    public void onMoreResults(String query, List<SearchResultCategory> categories, int page, long requestTime) {
    }

    @Override
    public void onSearchComplete(String query, long requestTime) {
    }
}
