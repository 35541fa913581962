package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;

import com.google.android.youtube.player.YouTubePlayerStandIn;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import flipboard.app.AppTestBase;
import flipboard.app.R;
import flipboard.gui.actionbar.FLActionBarMenuItem;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.util.SocialHelper;
import flipboard.util.VideoUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class YouTubeVideoTest extends AppTestBase {
    @Test
    public void videoOfASectionPlaysAndIsLiked() {
        signIn("ada@reader.example", "ada-reads-42");
        final Section video = new Section("flipboard/topic%2Fvideo", "Video", "flipboard", null, false);
        manager().user.addPendingSection(video);
        video.fetchNew2(true, null, null);
        waitFor("video items", new Condition() {
            public boolean holds() {
                return video.findItemById("video-1") != null;
            }
        });

        Activity section = Robolectric.buildActivity(Activity.class).setup().get();
        VideoUtil.playVideo(section, video.findItemById("video-1"), video.tocSection.remoteid, true);
        Intent intent = shadowOf(section).getNextStartedActivity();
        ActivityController<YouTubePlayerActivity> controller = Robolectric.buildActivity(YouTubePlayerActivity.class, intent).setup();
        YouTubePlayerActivity player = controller.get();
        YouTubePlayerStandIn standIn = ((YouTubePlayerSupportFragment) player.getSupportFragmentManager().findFragmentById(R.id.player_container)).getPlayer();
        assertEquals("Fl1pV1de0Ab", standIn.getVideoId());
        assertTrue(standIn.isPlaying());

        final FLActionBarMenuItem like = player.getFLActionBar().getMenu().findMenuItem(Menu.FIRST);
        like.getActionView().performClick();
        waitFor("like", new Condition() {
            public boolean holds() {
                return server().state().likes("video-1").contains("1001");
            }
        });
        assertTrue(like.isToggled());
        controller.pause();
        assertFalse(standIn.isPlaying());

        // nothing to play: the screen closes at once
        assertTrue(Robolectric.buildActivity(YouTubePlayerActivity.class).create().get().isFinishing());
    }
}
