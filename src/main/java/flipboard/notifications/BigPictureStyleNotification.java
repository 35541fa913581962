package flipboard.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.squareup.okhttp.Response;

import flipboard.app.R;
import flipboard.io.NetworkManager;
import flipboard.service.FlipboardManager;
import flipboard.util.Log;
import flipboard.util.SharedJavaUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * A notification that shows a large picture under its message and opens url with the extras
 * when tapped. The picture is fetched off the main thread; without it the message is shown alone.
 */
public class BigPictureStyleNotification extends FLNotification {
    /**
     * Optional: when it is null, the app name is used as the title.
     */
    public String title;
    final String message;
    final String url;
    final String imageUrl;
    final long when;
    final Bundle extras;

    public BigPictureStyleNotification(int id, String message, String url, String imageUrl, long when, Bundle extras) {
        super(id);
        this.message = message;
        this.url = url;
        this.imageUrl = imageUrl;
        this.when = when;
        this.extras = extras;
    }

    /**
     * Overrides the base show so the network fetch inside createNotification never runs on the
     * caller's thread.
     */
    @Override
    public void show(Context context) {
        FlipboardManager.instance.runTask("BigPictureStyleNotification:show", new BigPictureStyleNotification$1(this, context));
    }

    /**
     * Fetches the picture, so it runs off the main thread.
     */
    @Override
    protected final Notification createNotification(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra("extra_notification_id", id);
        // The request code is the notification id, so each id keeps its own pending intent.
        // FLAG_CANCEL_CURRENT drops any earlier intent for that id so its old extras are not
        // reused.
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String contentTitle = title != null ? title : context.getString(R.string.app_name);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.app_icon);
        builder.setContentTitle(contentTitle);
        builder.setContentText(message);
        builder.setTicker(message);
        builder.setContentIntent(contentIntent);
        builder.setAutoCancel(true);
        // 0 means the notification is dated when it is shown
        if (when > 0) {
            builder.setWhen(when);
        }
        Bitmap picture = loadPicture();
        if (picture != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture).setSummaryText(message));
        } else {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        }
        return builder.build();
    }

    /**
     * Returns null when there is no image URL, the reply is not 200, the stream cannot be decoded,
     * or an IOException occurs. Any null here falls back to the text style.
     */
    private Bitmap loadPicture() {
        if (imageUrl == null) {
            return null;
        }
        InputStream in = null;
        try {
            Response response = NetworkManager.instance.executeRequest(NetworkManager.instance.newRequestBuilder().url(imageUrl).build(), false);
            if (response.code() != 200) {
                return null;
            }
            in = NetworkManager.instance.wrapResponseStream(response);
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.main.warning("notification picture not loaded: %s", e);
            return null;
        } finally {
            // Runs on every path. in is still null when the method returns before the stream was
            // opened.
            SharedJavaUtil.closeQuietly(in);
        }
    }
}
