/*
 * List row that is added after the notifications while the section is not finished; asking for its
 * type also starts paging.
 */
package flipboard.gui.personal;

import flipboard.model.ContentDrawerListItemBase;
import flipboard.service.Section;

class NotificationsFragment$2 extends ContentDrawerListItemBase {
    private final flipboard.gui.personal.NotificationsFragment fragment;
    private final Section notifications;

    NotificationsFragment$2(flipboard.gui.personal.NotificationsFragment notificationsFragment, Section section) {
        this.fragment = notificationsFragment;
        this.notifications = section;
    }

    public int getItemType() {
        Section section = this.notifications;
        // Every call asks for more items, but only once the section holds some.
        if (section.hasItems()) {
            section.fetchMore(true, null, null);
        }
        // onItemClick ignores type 12, so tapping this row opens nothing.
        return 12;
    }
}
