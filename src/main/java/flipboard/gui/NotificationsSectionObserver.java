/*
 * Rebuilds a ContentDrawerView's notifications list on every message from the observed section,
 * marks the delivered items read, and detaches itself once the section has finished.
 */
package flipboard.gui;

import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.Observer;

import java.util.List;

class NotificationsSectionObserver implements Observer<Section, Section.Message, Object> {

    final ContentDrawerView view;

    NotificationsSectionObserver(ContentDrawerView contentDrawerView) {
        view = contentDrawerView;
    }

    @Override
    public void notify(Section section, Section.Message message, Object arg) {
        // Items are read before the observer may detach, so the final message still updates the
        // list.
        List<FeedItem> items = section.getItems();

        // The observer detaches only on a message that ends a fetch and only when the section
        // reports that it is finished; earlier messages keep it attached.
        if ((message == Section.Message.END_UPDATE
                || message == Section.Message.EXCEPTION
                || message == Section.Message.RELOGIN) && section.isFinished()) {
            section.removeObserver(this);
            // Clearing the drawer's field keeps onDetachedFromWindow from trying to remove the
            // observer again.
            view.sectionObserver = null;
        }

        view.setContentDrawerNotificationsItems(items);
        if (items != null && !items.isEmpty()) {
            FlipboardManager.instance.markItemsRead(section, items);
        }
    }

}
