/*
 * Starts a new Flap.search on every text change, emptying the list and showing a loading indicator
 * while it waits. currentQuery holds the latest text and is compared on the UI thread with each
 * reply's query, so only the newest reply reaches showResults. showResults turns categories into
 * rows: a header per non-empty category, up to three results, then one CollapsedItemList with the
 * rest. Clicking that row splices the held-back results in; clicking a result opens its section.
 */
package flipboard.gui;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.ContentDrawerListItemBase;
import flipboard.model.ContentDrawerListItemHeader;
import flipboard.model.SearchResult;
import flipboard.model.SearchResultCategory;
import flipboard.model.SearchResultItem;
import flipboard.service.Flap$SearchType;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen section search of the content guide: a search field over a list of results grouped
 * by category. Each category shows its first results; the rest wait in a row that expands them.
 */
public class FLSearchView extends LinearLayout {

    /**
     * Results shown under each header before the rest go into a collapsed row.
     */
    static final int SHOWN_PER_CATEGORY = 3;

    FLEditText searchField;
    ListView listView;
    ContentDrawerListItemAdapter<ContentDrawerListItem> adapter;
    private String currentQuery;

    /**
     * Row standing for the results of a category that are not shown yet; expand() shows them in
     * its place.
     */
    public class CollapsedItemList extends ContentDrawerListItemBase {
        /**
         * Results of one category that were held back, in their original order.
         */
        final List<ContentDrawerListItem> items;

        CollapsedItemList(List<ContentDrawerListItem> items) {
            this.items = items;
            title = getResources().getString(R.string.search_see_more_results);
        }

        @Override
        public int getItemType() {
            return 9;
        }

        public void expand() {
            // Works on a copy of the adapter's rows and hands the new list back with setItems;
            // when this row is not found in the list, nothing changes.
            List<ContentDrawerListItem> all = new ArrayList<>(adapter.getItems());
            int index = all.indexOf(this);
            if (index >= 0) {
                all.remove(index);
                all.addAll(index, items);
                adapter.setItems(all);
            }
        }
    }

    public FLSearchView(Context context) {
        super(context);
        init(context);
    }

    public FLSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        searchField = new FLEditText(context);
        searchField.setId(R.id.search_view_fullscreen_search_edit_text);
        searchField.setSingleLine(true);
        searchField.setHint(R.string.search_hint);
        addView(searchField, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        listView = new ListView(context);
        // The cast needs the view to be created with a FlipboardActivity as its context; any other
        // context throws a ClassCastException here.
        adapter = new ContentDrawerListItemAdapter<>((FlipboardActivity) context);
        listView.setAdapter(adapter);
        // Height 0 with weight 1 gives the list all the height left below the search field.
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContentDrawerListItem item = adapter.getItem(position);
                if (item instanceof CollapsedItemList) {
                    ((CollapsedItemList) item).expand();
                } else if (item instanceof SearchResult) {
                    SearchResult result = (SearchResult) item;
                    ActivityUtil.openSection((FlipboardActivity) getContext(), result.remoteid, result.title, result.service, result.imageURL, "search");
                }
            }
        });
        searchField.addTextChangedListener(new FLTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every edit, setQuery included, so each keystroke starts its own
                // request.
                search(s.toString().trim());
            }
        });
    }

    /**
     * Puts text into the search field, which starts the search.
     */
    public void setQuery(String text) {
        searchField.setText(text);
        // Puts the cursor after the inserted text.
        searchField.setSelection(searchField.length());
    }

    final void search(final String query) {
        currentQuery = query;
        // Empty text only empties the list; currentQuery is already set to it, so replies to
        // earlier queries are ignored.
        if (query.length() == 0) {
            adapter.setItems(null);
            return;
        }
        adapter.setItems(null);
        adapter.addLoadingIndicator();
        FlipboardManager manager = FlipboardManager.instance;
        manager.getFlap().search(manager.user, query, Flap$SearchType.MEDIUM2, new CategorySearchObserver() {
            @Override
            public void onCategoryResults(String resultQuery, final List<SearchResultCategory> categories, long time) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The check runs after the post to the UI thread, so a slow reply for "ca"
                        // arriving after "cat" was typed is dropped.
                        if (query.equals(currentQuery)) {
                            showResults(categories);
                        }
                    }
                });
            }

            @Override
            public void onSearchError(Exception e, String resultQuery, long time) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (query.equals(currentQuery)) {
                            // An error for the current query leaves the list empty again.
                            adapter.setItems(null);
                        }
                    }
                });
            }
        }, null, 0);
    }

    final void showResults(List<SearchResultCategory> categories) {
        List<ContentDrawerListItem> rows = new ArrayList<>();
        for (SearchResultCategory category : categories) {
            // Categories without results get no header.
            if (category.searchResultItems == null || category.searchResultItems.isEmpty()) {
                continue;
            }
            rows.add(new ContentDrawerListItemHeader(category.categoryTitle != null ? category.categoryTitle : category.category, null));
            List<ContentDrawerListItem> rest = new ArrayList<>();
            for (SearchResultItem resultItem : category.searchResultItems) {
                SearchResult result = new SearchResult();
                // The id is turned into a String for SearchResult; a missing id stays null.
                result.remoteid = resultItem.remoteid != null ? String.valueOf(resultItem.remoteid) : null;
                result.title = resultItem.title;
                result.description = resultItem.description;
                result.imageURL = resultItem.imageURL;
                result.service = resultItem.service;
                result.feedType = resultItem.feedType;
                result.category = category.category;
                // A result becomes a row only while nothing has been held back and fewer than
                // three results follow the current header; with five results the first three are
                // rows and the last two go into one CollapsedItemList.
                if (rest.isEmpty() && countSince(rows) < SHOWN_PER_CATEGORY) {
                    rows.add(result);
                } else {
                    rest.add(result);
                }
            }
            if (!rest.isEmpty()) {
                rows.add(new CollapsedItemList(rest));
            }
        }
        adapter.setItems(rows);
    }

    /**
     * Number of results after the last header.
     */
    private static int countSince(List<ContentDrawerListItem> rows) {
        int count = 0;
        for (int i = rows.size() - 1; i >= 0 && !(rows.get(i) instanceof ContentDrawerListItemHeader); i--) {
            count++;
        }
        return count;
    }
}
