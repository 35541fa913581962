/*
 * Runs when the repeating widget alarm fires and refreshes all widgets unless the condition below
 * holds.
 */
package flipboard.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import flipboard.service.FlipboardManager;

public class FlipboardWidgetManager$AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        FlipboardWidgetManager flipboardWidgetManager = FlipboardWidgetManager.getInstance();
        // skipped while widgets exist and the app was active within the last six hours
        if (flipboardWidgetManager.getWidgetCount() <= 0 || !FlipboardManager.instance.user.wasActiveWithin(21600000L)) {
            // A throttled update returns -1, not 0, so only finding no widgets cancels the alarm.
            if (flipboardWidgetManager.updateAllWidgets(false) == 0) {
                flipboardWidgetManager.setUpdateAlarm(-1, false);
            }
        }
    }
}
