/*
 * Turns typing into searches: each text change cancels the queued runnable and, for non-empty
 * text, queues it again, so performSearch runs once typing pauses, or at once on the search key.
 * pendingQuery holds the query in flight and filters out duplicate requests and stale replies.
 * Replies from Flap.search are handed to post(), so the observer is called on the UI thread.
 */
package flipboard.gui;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import flipboard.model.SearchResultCategory;
import flipboard.service.Flap$SearchType;
import flipboard.service.FlipboardManager;

import java.util.List;

/**
 * Text field that searches sections as the user types: a short pause after the last key (or the
 * search key) sends the query through Flap.search and hands the categories found to the observer.
 */
public class FLSearchBar extends FLEditText {

    /**
     * Pause in milliseconds, as given to postDelayed, between the last change and sending the
     * query.
     */
    static final long TYPING_DELAY = 300;

    private FLSearchBar$SearchResultObserver observer;
    /**
     * Query of the request still awaited; null when there is none, after the field is cleared or
     * after an error.
     */
    private String pendingQuery;
    private long lastRequestTime;
    private final Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            performSearch();
        }
    };

    public FLSearchBar(Context context) {
        super(context);
        init();
    }

    public FLSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FLSearchBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setSingleLine(true);
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addTextChangedListener(new FLTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Each change restarts the delay, so typing "abc" quickly sends a single search
                // for "abc" 300 ms after the "c".
                removeCallbacks(searchRunnable);
                String query = s.toString().trim();
                if (query.length() == 0) {
                    // Clearing the field notifies only while a request is awaited; dropping
                    // pendingQuery makes any later reply for it be ignored.
                    if (pendingQuery != null && observer != null) {
                        observer.onSearchCanceled(lastRequestTime);
                    }
                    pendingQuery = null;
                } else {
                    postDelayed(searchRunnable, TYPING_DELAY);
                }
            }
        });
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The queued run is removed first so the search key does not also send the
                    // same query after the delay.
                    removeCallbacks(searchRunnable);
                    performSearch();
                    return true;
                }
                return false;
            }
        });
    }

    public void setSearchResultObserver(FLSearchBar$SearchResultObserver observer) {
        this.observer = observer;
    }

    private String currentQuery() {
        return getText().toString().trim();
    }

    final void performSearch() {
        final String query = currentQuery();
        // Text equal to the awaited query is not sent again, e.g. adding a trailing space to "ab"
        // trims back to "ab" and sends nothing.
        if (query.length() == 0 || query.equals(pendingQuery)) {
            return;
        }
        pendingQuery = query;
        final long requestTime = System.currentTimeMillis();
        lastRequestTime = requestTime;
        FlipboardManager manager = FlipboardManager.instance;
        manager.getFlap().search(manager.user, query, Flap$SearchType.MEDIUM2, new CategorySearchObserver() {
            @Override
            public void onCategoryResults(final String resultQuery, final List<SearchResultCategory> categories, long time) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the reply for the latest request is passed on; isOldQuery is true
                        // when the field no longer holds the text that was searched.
                        if (observer != null && query.equals(pendingQuery)) {
                            observer.onSearchResults(categories, !query.equals(currentQuery()), requestTime);
                        }
                    }
                });
            }

            @Override
            public void onSearchError(Exception e, String resultQuery, long time) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // An error for a superseded query is dropped; for the current one
                        // pendingQuery is cleared so the same text can be searched again.
                        if (query.equals(pendingQuery)) {
                            pendingQuery = null;
                            if (observer != null) {
                                observer.onSearchCanceled(requestTime);
                            }
                        }
                    }
                });
            }
        }, null, 0);
    }
}
