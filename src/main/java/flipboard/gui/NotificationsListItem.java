/*
 * A notifications-list row that shows as a loading indicator and asks the notifications section
 * for more items each time its type is read, as long as the section already has items.
 */
package flipboard.gui;

import flipboard.model.ContentDrawerListItemBase;
import flipboard.service.Section;

final class NotificationsListItem extends ContentDrawerListItemBase {

    final Section notifications;

    NotificationsListItem(Section section) {
        notifications = section;
    }

    @Override
    public final int getItemType() {
        if (notifications.hasItems()) {
            notifications.fetchMore(true, null, null);
        }

        return ContentDrawerListItemAdapter.TYPE_LOADING;
    }

}
