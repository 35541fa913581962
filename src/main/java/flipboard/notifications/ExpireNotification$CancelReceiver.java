package flipboard.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes away a notification whose time shown by ExpireNotification is over.
 */
public class ExpireNotification$CancelReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int id = intent.getIntExtra("extra_notification_id", -1);
        // -1 marks a missing extra, so an intent without an id cancels nothing.
        if (id != -1) {
            FLNotification.cancel(context, id);
        }
    }
}
