package flipboard.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Shows another notification under its id and takes it away again once expireAfter milliseconds
 * have passed, by an alarm that ExpireNotification$CancelReceiver handles.
 */
public class ExpireNotification extends FLNotification {
    final FLNotification notification;
    final long expireAfter;

    public ExpireNotification(FLNotification notification, long expireAfter) {
        super(notification.id);
        this.notification = notification;
        this.expireAfter = expireAfter;
    }

    @Override
    protected final Notification createNotification(Context context) {
        return notification.createNotification(context);
    }

    /**
     * Calls the wrapped show first, which keeps its own behaviour such as background building,
     * then schedules the cancel broadcast.
     */
    @Override
    public void show(Context context) {
        notification.show(context);
        Intent cancelIntent = new Intent(context, ExpireNotification$CancelReceiver.class);
        cancelIntent.putExtra("extra_notification_id", id);
        // Request code id with FLAG_UPDATE_CURRENT reuses one pending intent per id. Showing again
        // therefore replaces the earlier alarm instead of adding a second one.
        PendingIntent pendingCancel = PendingIntent.getBroadcast(context, id, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Elapsed real time counts from boot and ignores wall-clock changes. For example,
        // expireAfter 3600000 cancels one hour after show. This alarm type does not wake the
        // device, so it may fire late.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + expireAfter, pendingCancel);
    }
}
