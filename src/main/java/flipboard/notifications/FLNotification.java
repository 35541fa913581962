package flipboard.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import flipboard.app.R;

/**
 * A notification of the app under a fixed id: show() posts what createNotification builds, and a
 * later notification under the same id replaces it.
 */
public abstract class FLNotification {
    static final String CHANNEL_ID = "flipboard";

    public final int id;

    public FLNotification(int id) {
        this.id = id;
    }

    protected abstract Notification createNotification(Context context);

    public void show(Context context) {
        post(context, createNotification(context));
    }

    public void cancel(Context context) {
        cancel(context, id);
    }

    /**
     * Static, so a receiver that holds only the id, such as ExpireNotification$CancelReceiver, can
     * cancel.
     */
    public static void cancel(Context context, int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    /**
     * From Android 8 on, a notification is only shown in a channel, so it is posted in the app's one.
     */
    final void post(Context context, Notification notification) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating the channel on every post is harmless. If a channel with this id already
            // exists it is kept, and its importance is not reset.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            // The notification was built without a channel, so recoverBuilder rebuilds it with
            // CHANNEL_ID set.
            notification = Notification.Builder.recoverBuilder(context, notification).setChannelId(CHANNEL_ID).build();
        }
        notificationManager.notify(id, notification);
    }
}
