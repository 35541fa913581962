/*
 * Listens to FlipboardManager and, when a Flipboard account is created, posts a rebuild of the
 * fragment's content, which swaps the login prompt for the notification list.
 */
package flipboard.gui.personal;

import flipboard.service.FlipboardManager;
import flipboard.util.Observer;

class NotificationsFragment$SectionsAndAccountObserver implements Observer {
    private final flipboard.gui.personal.NotificationsFragment fragment;

    NotificationsFragment$SectionsAndAccountObserver(flipboard.gui.personal.NotificationsFragment notificationsFragment) {
        this.fragment = notificationsFragment;
    }

    public void notify(Object sender, Object message, Object arg) {
        // Every message is cast to this enum. Only FLIPBOARD_ACCOUNT_CREATED causes a rebuild, and
        // all other values are ignored.
        if (((flipboard.service.FlipboardManager$SectionsAndAccountMessage) message) == flipboard.service.FlipboardManager$SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_CREATED) {
            // Rebuild the content view for the new account
            FlipboardManager.instance.postOnUiThread(new NotificationsFragment$1(this.fragment));
        }
    }
}
