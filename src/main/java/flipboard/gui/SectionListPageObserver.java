/*
 * Handles one page of a paged section-list request started from ContentDrawerView.onScroll, on the
 * UI thread. A loaded page replaces the items in the adapter captured at request time, and an
 * error restores the drawer's page key so the next scroll to the end retries the same page.
 */
package flipboard.gui;

import flipboard.model.SectionListResult;
import flipboard.service.Flap;
import flipboard.service.Flap$SectionListObserver;
import flipboard.service.FlipboardManager;

class SectionListPageObserver implements Flap$SectionListObserver {

    final ContentDrawerView view;
    final ContentDrawerListItemAdapter adapter;
    /**
     * The key of the page this request fetched, kept so that an error can restore it.
     */
    final String pageKey;

    SectionListPageObserver(ContentDrawerView contentDrawerView, ContentDrawerListItemAdapter listItemAdapter, String key) {
        view = contentDrawerView;
        adapter = listItemAdapter;
        pageKey = key;
    }

    @Override
    public final void onSectionListLoaded(Object result) {
        final SectionListResult section_list_result = (SectionListResult) result;
        FlipboardManager.instance.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Success does not set a page key again, so further paging stops unless setPageKey
                // is called later.
                adapter.setItems(section_list_result.getItems());
            }
        });
    }

    @Override
    public final void onSectionListError(String message) {
        FlipboardManager.instance.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Putting the key back re-enables onScroll, which cleared it before the request.
                view.pageKey = pageKey;
            }
        });
    }

}
