/*
 * Watches the user for changes to muted authors and then rebuilds the drawer's notifications list
 * from the section's current items, so the new mutes take effect.
 */
package flipboard.gui;

import flipboard.service.User;
import flipboard.util.Observer;

class NotificationsUserObserver implements Observer<User, User.Message, Object> {

    final ContentDrawerView view;

    NotificationsUserObserver(ContentDrawerView contentDrawerView) {
        view = contentDrawerView;
    }

    @Override
    public void notify(User user, User.Message message, Object o) {
        switch (message) {
            case MUTED_AUTHORS_CHANGED:
                // The drawer drops its section on detach, so a late notification after that does
                // nothing.
                if (view.section != null) {
                    view.setContentDrawerNotificationsItems(view.section.items);
                }
                break;
            default:
                break;
        }
    }

}
