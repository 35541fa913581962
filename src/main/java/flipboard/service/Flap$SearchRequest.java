/*
 * Runs a section search for a query and feeds the results to a Flap$SearchObserver. The search
 * type picks both the URL parameters and the way the reply is read. MEDIUM2 and MORE parse a whole
 * SearchResultStream and deliver its category list at once, while every other type streams
 * SearchResultItem objects one at a time. Every callback gets the query and requestTime back
 * unchanged, and after a successful read onSearchComplete follows the results; the observer is
 * cleared after every outcome.
 */
package flipboard.service;

import com.squareup.okhttp.Response;

import flipboard.io.NetworkManager;
import flipboard.json.JsonIterator;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.SearchResultCategory;
import flipboard.model.SearchResultItem;
import flipboard.model.SearchResultStream;
import flipboard.util.Log;

import java.io.IOException;
import java.util.List;

public class Flap$SearchRequest extends Flap$FlapRequest {
    Flap$SearchObserver observer;
    /**
     * Only passed on to onMoreResults; the request itself does not send it.
     */
    int page;
    String query;
    long requestTime;
    String seeMoreKey;
    Flap$SearchType type;
    final Flap flap;

    Flap$SearchRequest(Flap flap, User user) {
        super(flap, user);
        this.flap = flap;
    }

    @Override
    protected final void performRequest() {
        String fullUrl;
        // MEDIUM asks for the medium categories; MEDIUM2 asks for medium2 with nostream=true; MORE
        // adds see_more with seeMoreKey to the MEDIUM2 query; any other type sends only q.
        if (this.type == Flap$SearchType.MEDIUM) {
            fullUrl = this.flap.buildUrl("/v1/social/sectionSearch", this.user, "q", this.query, "categories", "medium");
        } else if (this.type == Flap$SearchType.MEDIUM2) {
            fullUrl = this.flap.buildUrl("/v1/social/sectionSearch", this.user, "q", this.query, "categories", "medium2", "nostream", "true");
        } else if (this.type == Flap$SearchType.MORE) {
            fullUrl = this.flap.buildUrl("/v1/social/sectionSearch", this.user, "q", this.query, "categories", "medium2", "nostream", "true", "see_more", this.seeMoreKey);
        } else {
            fullUrl = this.flap.buildUrl("/v1/social/sectionSearch", this.user, "q", this.query);
        }
        try {
            Response res = Flap.executeRequest(NetworkManager.instance.newRequestBuilder().url(fullUrl).header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build(), false);
            // A non-200 status is wrapped in an IOException, so the observer gets the same
            // onSearchError call as for a network failure.
            if (res.code() != 200) {
                this.observer.onSearchError(new IOException("Unexpected response from flap: " + res.message()), this.query, this.requestTime);
                return;
            }
            if (this.type == Flap$SearchType.MEDIUM2) {
                List<SearchResultCategory> stream = JsonSerializationWrapper.fromStream(NetworkManager.instance.wrapResponseStream(res), SearchResultStream.class).stream;
                new StringBuilder("search category results size: ").append(stream.size());
                this.observer.onCategoryResults(this.query, stream, this.requestTime);
            } else if (this.type == Flap$SearchType.MORE) {
                List<SearchResultCategory> stream = JsonSerializationWrapper.fromStream(NetworkManager.instance.wrapResponseStream(res), SearchResultStream.class).stream;
                this.observer.onMoreResults(this.query, stream, this.page, this.requestTime);
            } else {
                JsonIterator it = JsonSerializationWrapper.iterateStream(NetworkManager.instance.wrapResponseStream(res), SearchResultItem.class);
                try {
                    while (it.hasNext()) {
                        SearchResultItem searchResultItem = (SearchResultItem) it.next();
                        // A failure in the observer for one item is logged and skipped, so the
                        // remaining items are still delivered.
                        try {
                            this.observer.onSearchResult(this.query, searchResultItem);
                        } catch (Throwable e) {
                            Log.main.warning("error in flap notify: %3E", e);
                        }
                    }
                } finally {
                    // Closing in finally releases the stream even when iteration fails.
                    it.close();
                }
            }
            this.observer.onSearchComplete(this.query, this.requestTime);
        } catch (IOException e) {
            this.observer.onSearchError(e, this.query, this.requestTime);
        } finally {
            this.observer = null;
        }
    }
}
