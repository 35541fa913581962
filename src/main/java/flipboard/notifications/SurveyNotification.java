/*
 * Builds a notification that, when tapped, opens the survey URL from the app config in whichever
 * activity handles a VIEW intent for it, and then dismisses itself. The id passed to the
 * superclass does three jobs: it is the PendingIntent request code and an intent extra, so the
 * opened activity can tell which notification launched it.
 */
package flipboard.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.util.Format;

public class SurveyNotification extends FLNotification {

    public SurveyNotification() {
        super(5);
    }

    @Override
    protected final Notification createNotification(Context context) {
        String title = context.getResources().getString(R.string.survey_notification_title);
        String text = context.getResources().getString(R.string.survey_notification_text);
        // Beta builds get " beta" appended to the body text, so both the content text and the
        // ticker carry it.
        if (FlipboardManager.instance.isBeta) {
            text = text + " beta";
        }
        String url = FlipboardManager.instance.getConfig().FirstRunSurveyNotificationUrl;
        Intent launchActivity = new Intent("android.intent.action.VIEW", Uri.parse(url));
        launchActivity.putExtra("extra_notification_id", id);
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request code, so a
        // reposted notification always carries the current config URL.
        PendingIntent launchActivityPendingIntent = PendingIntent.getActivity(context, id, launchActivity, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentIntent(launchActivityPendingIntent);
        builder.setSmallIcon(R.drawable.app_icon);
        builder.setContentText(text);
        builder.setContentTitle(title);
        builder.setAutoCancel(true);
        Uri uri = Settings.System.DEFAULT_NOTIFICATION_URI;
        builder.setSound(uri);
        // The expanded style shows the title again rather than the body text.
        new NotificationCompat.BigTextStyle(builder).bigText(title);
        builder.setTicker(Format.format("%s\n%s", text, title));
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        return notification;
    }
}
