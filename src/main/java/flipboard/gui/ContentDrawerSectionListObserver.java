/*
 * Receives the result of a friends section-list request started by ContentDrawerView and shows it
 * in that drawer's list. On the UI thread the items replace the list when the adapter is still
 * empty, and are appended otherwise. Errors are ignored, which leaves the list unchanged.
 */
package flipboard.gui;

import flipboard.model.ContentDrawerListItem;
import flipboard.model.SectionListResult;
import flipboard.service.Flap;
import flipboard.service.Flap$SectionListObserver;
import flipboard.service.FlipboardManager;

import java.util.List;

class ContentDrawerSectionListObserver implements Flap$SectionListObserver {

    /**
     * The drawer whose adapter gets the loaded items.
     */
    final ContentDrawerView view;

    ContentDrawerSectionListObserver(ContentDrawerView contentDrawerView) {
        view = contentDrawerView;
    }

    @Override
    public final void onSectionListLoaded(Object result) {
        final SectionListResult section_list_result = (SectionListResult) result;
        // The callback may arrive off the main thread, so the adapter is touched only inside this
        // posted runnable.
        FlipboardManager.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<ContentDrawerListItem> list_items = section_list_result.getItems();
                // The empty check happens on the UI thread when the runnable runs, so it sees any
                // items added since the request started.
                if (view.adapter.getCount() == 0) {
                    view.setItems(list_items);
                } else {
                    view.adapter.addItems(list_items);
                }
            }
        });
    }

    @Override
    public final void onSectionListError(String message) {
    }
}
