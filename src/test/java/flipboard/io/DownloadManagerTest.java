/*
 * Drives the image download path end to end: image views get URLs on the test server, and the test
 * waits on what they show and on the DownloadManager's downloads map, which is keyed by URL and
 * holds each Download's status. Two views are attached to the activity's content and one is left
 * unattached, so the network state decides whether it loads or pauses. A Wi-Fi broadcast then lets
 * the paused download finish before its view is attached.
 */
package flipboard.io;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.LinearLayout;

import flipboard.activities.AboutActivity;
import flipboard.app.AppTestBase;
import flipboard.gui.FLImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

public class DownloadManagerTest extends AppTestBase {
    /**
     * On mobile data an image on screen is downloaded and shown while one off screen waits for Wi-Fi;
     * an image the server does not have fails.
     */
    @Test
    public void imagesOnScreenLoadOnMobileDataOthersWaitForWifi() {
        // Called for its side effects only; the returned manager is not used here.
        manager();
        Activity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        LinearLayout screen = new LinearLayout(activity);
        FLImageView onScreen = new FLImageView(activity);
        FLImageView broken = new FLImageView(activity);
        screen.addView(onScreen);
        screen.addView(broken);
        activity.setContentView(screen);
        // Not added to any parent until the end, so this view is the image that is off screen.
        FLImageView offScreen = new FLImageView(activity);
        // Kept in a variable because the same string is the key of its entry in the downloads map.
        String missing = server().baseUrl() + "/v1/images/missing.jpg";
        // The assertions below expect the decoded bitmap to have the size named in the query:
        // width 40 here, height 10 for the off-screen image.
        onScreen.setImage(server().baseUrl() + "/v1/images/on-screen.png?w=40&h=30");
        offScreen.setImage(server().baseUrl() + "/v1/images/off-screen.png?w=20&h=10");
        broken.setImage(missing);
        waitFor("image on screen", () -> onScreen.getDrawable() instanceof BitmapDrawable);
        assertEquals(40, ((BitmapDrawable) onScreen.getDrawable()).getBitmap().getWidth());
        waitFor("missing image failed", () -> DownloadManager.instance.downloads.get(missing).status == Download$Status.Failed);
        assertNull(offScreen.getDrawable());
        // The map key is the exact URL string given to setImage.
        Download waiting = DownloadManager.instance.downloads.get(server().baseUrl() + "/v1/images/off-screen.png?w=20&h=10");
        assertSame(Download$Status.Paused, waiting.status);

        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow only changes what getActiveNetworkInfo returns; the broadcast that follows is
        // what tells registered receivers that the connection changed.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Waits on the paused Download itself, so its file is ready while the view is still
        // unattached; attaching first would not show that Wi-Fi alone resumed it.
        waitFor("image off screen, on Wi-Fi", () -> waiting.isReady());
        screen.addView(offScreen);
        waitFor("image scrolled on screen", () -> offScreen.getDrawable() instanceof BitmapDrawable);
        assertEquals(10, ((BitmapDrawable) offScreen.getDrawable()).getBitmap().getHeight());
    }
}
