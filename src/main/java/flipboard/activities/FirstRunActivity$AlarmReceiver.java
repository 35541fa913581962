/*
 * Broadcast receiver whose onReceive wraps the intent and context in a
 * FirstRunActivity$AlarmReceiver$1 and hands it to FirstRunActivity.stayAwakeAndRun.
 */
package flipboard.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the first-run reminder and survey alarms; the notification is decided while the device
 * is kept awake.
 */
public class FirstRunActivity$AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The receiver keeps no state of its own.
        FirstRunActivity.stayAwakeAndRun(context, new FirstRunActivity$AlarmReceiver$1(this, intent, context));
    }
}
