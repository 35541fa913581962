/*
 * Checks that dragging the MediaController's progress bar seeks the video view of VideoActivity.
 */
package flipboard.activities;

import android.content.Intent;
import android.net.Uri;
import android.widget.SeekBar;

import flipboard.app.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class VideoPlayerTest extends AppTestBase {
    @Test
    public void draggingTheControllersBarSeeksTheVideo() {
        Intent intent = new Intent(app(), VideoActivity.class).putExtra("uri", Uri.parse("flvideo://h264" + server().baseUrl() + "/videos/clip.mp4"));
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        shadowOf(player.videoView).setDuration(60000);
        // Found by the framework's own id; it exists because VideoActivity anchored the
        // controller, which built its views.
        SeekBar bar = (SeekBar) player.controller.findViewById(app().getResources().getIdentifier("mediacontroller_progress", "id", "android"));
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        // Half the bar's maximum, moved by the user, maps to half the 60000 ms duration: 30000 ms.
        drag.onProgressChanged(bar, bar.getMax() / 2, true);
        drag.onStopTrackingTouch(bar);
        assertEquals(30000, player.videoView.getCurrentPosition());
    }
}
