package flipboard.notifications;

import android.content.Context;

/**
 * Builds the notification, picture included, on a background thread and posts it.
 */
class BigPictureStyleNotification$1 implements Runnable {
    final BigPictureStyleNotification notification;
    final Context context;

    BigPictureStyleNotification$1(BigPictureStyleNotification notification, Context context) {
        this.notification = notification;
        this.context = context;
    }

    @Override
    public void run() {
        notification.post(context, notification.createNotification(context));
    }
}
