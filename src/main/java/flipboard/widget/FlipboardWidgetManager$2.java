/*
 * Reacts to network changes and resumes widget updates that were paused.
 */
package flipboard.widget;

import flipboard.io.NetworkManager;
import flipboard.util.Observer;

/**
 * When the network becomes usable again after an update had to give up for lack of it, every
 * widget is updated.
 */
class FlipboardWidgetManager$2 implements Observer<NetworkManager, Boolean, Boolean> {
    final FlipboardWidgetManager manager;

    FlipboardWidgetManager$2(FlipboardWidgetManager manager) {
        this.manager = manager;
    }

    @Override
    public void notify(NetworkManager networkManager, Boolean available, Boolean wifi) {
        // Needs both the paused flag and a usable network. The flag is cleared before updating, so
        // a further network message does not trigger a second update.
        if (manager.paused && networkManager.isUsable()) {
            manager.paused = false;
            manager.updateAllWidgets(false);
        }
    }
}
