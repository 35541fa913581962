package flipboard.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import flipboard.activities.LaunchActivity;
import flipboard.app.R;

/**
 * Reminder to a user who left the first run without an account to come back and build their
 * Flipboard. Opening it starts the app with the flag that reports the reminder's usage.
 */
public class BuildFlipboardNotification extends FLNotification {

    public BuildFlipboardNotification() {
        super(4);
    }

    @Override
    protected final Notification createNotification(Context context) {
        String title = context.getString(R.string.app_name);
        String text = context.getString(R.string.first_run_pick_categories);
        Intent launchIntent = LaunchActivity.getLaunchIntent(context);
        launchIntent.putExtra("extra_submit_reminder_notification_usage", true);
        launchIntent.putExtra("extra_notification_id", id);
        // Request code id with FLAG_CANCEL_CURRENT replaces any pending intent left by an earlier
        // reminder, so the extras are always the current ones.
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.app_icon);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setTicker(text);
        builder.setContentIntent(contentIntent);
        // Auto cancel removes the reminder once it is tapped, so it is not left behind after the
        // app opens.
        builder.setAutoCancel(true);
        return builder.build();
    }
}
