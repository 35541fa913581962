/*
 * Handles the section-reset message: it moves the manager's observation to the user's current
 * cover stories section, clears the shown-item history, forces an update of every widget, then
 * sets or cancels the refresh alarm.
 */
package flipboard.widget;

import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$SectionsAndAccountMessage;
import flipboard.util.Observer;

class FlipboardWidgetManager$1 implements Observer {
    final FlipboardWidgetManager manager;

    FlipboardWidgetManager$1(FlipboardWidgetManager flipboardWidgetManager) {
        this.manager = flipboardWidgetManager;
    }

    @Override
    public void notify(Object observable, Object object, Object argument) {
        if ((FlipboardManager$SectionsAndAccountMessage)object == FlipboardManager$SectionsAndAccountMessage.RESET_SECTIONS) {
            this.manager.section.removeObserver(this.manager);
            this.manager.section = FlipboardManager.instance.user.coverStoriesSection;
            this.manager.section.addObserver(this.manager);
            this.manager.resetUsedIds();
            // Forced, so never throttled: the result is the number of widgets, and zero cancels
            // the alarm.
            if (this.manager.updateAllWidgets(true) > 0) {
                long updateInterval = this.manager.getUpdateInterval();
                long interval = updateInterval;
                // A negative stored interval falls back to 14,400,000 ms, four hours; save is
                // false so the stored setting is left unchanged.
                if (updateInterval < (long)0) {
                    interval = 14400000L;
                }
                if (!FlipboardWidgetManager.shouldAutoRefresh()) {
                    interval = (long)-1;
                }
                this.manager.setUpdateAlarm(interval, false);
            } else {
                this.manager.setUpdateAlarm((long)-1, false);
            }
        }
    }
}
