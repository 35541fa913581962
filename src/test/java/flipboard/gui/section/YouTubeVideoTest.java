/*
 * Plays a video item from the Video topic section. In the default configuration, tapping the item
 * opens YouTubePlayerActivity directly. In the tablet configuration it opens DetailActivity, whose
 * play button starts the player with the video id. openVideoSection and shownItems set up the
 * screen and wait for the first page's item views. The phone test also likes the video from the
 * player's action bar and checks that playback stops when the activity pauses.
 */
package flipboard.gui.section;

import android.content.Intent;
import android.view.Menu;
import android.view.View;

import com.google.android.youtube.player.YouTubePlayerStandIn;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import flipboard.activities.DetailActivity;
import flipboard.activities.SectionTabletActivity;
import flipboard.activities.YouTubePlayerActivity;
import flipboard.app.AppTestBase;
import flipboard.app.R;
import flipboard.gui.actionbar.FLActionBarMenuItem;
import flipboard.gui.item.ItemView;
import flipboard.service.Section;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class YouTubeVideoTest extends AppTestBase {
    @Test
    public void videoOfASectionPlaysAndIsLiked() {
        SectionTabletActivity section = openVideoSection();
        List<ItemView> shown = shownItems(section);

        // the user taps the video item on its page
        ((View) shown.get(0)).performClick();
        Intent intent = shadowOf(section).getNextStartedActivity();
        ActivityController<YouTubePlayerActivity> controller = Robolectric.buildActivity(YouTubePlayerActivity.class, intent).setup();
        YouTubePlayerActivity player = controller.get();
        // The player is reached through the YouTubePlayerSupportFragment in the player container.
        YouTubePlayerStandIn standIn = ((YouTubePlayerSupportFragment) player.getSupportFragmentManager().findFragmentById(R.id.player_container)).getPlayer();
        assertEquals("Fl1pV1de0Ab", standIn.getVideoId());
        // Playback is already running after setup, with no extra call.
        assertTrue(standIn.isPlaying());

        // The like entry is the bar's menu item with id Menu.FIRST, and tapping its action view
        // sends the like.
        final FLActionBarMenuItem like = player.getFLActionBar().getMenu().findMenuItem(Menu.FIRST);
        like.getActionView().performClick();
        waitFor("like", new Condition() {
            public boolean holds() {
                // Waits until the server's likes for the item include the signed-in user's id; the
                // toggle state is checked after that.
                return server().state().likes("video-1").contains("1001");
            }
        });
        assertTrue(like.isToggled());
        // Pausing the activity stops playback.
        controller.pause();
        assertFalse(standIn.isPlaying());

        // nothing to play: the screen closes at once
        assertTrue(Robolectric.buildActivity(YouTubePlayerActivity.class).create().get().isFinishing());
    }

    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp")
    public void onATabletTheVideosDetailPagePlaysIt() {
        SectionTabletActivity section = openVideoSection();
        List<ItemView> shown = shownItems(section);

        // the tap opens the item's detail page, whose play button starts the player
        ((View) shown.get(0)).performClick();
        Intent detail = shadowOf(section).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        DetailActivity page = Robolectric.buildActivity(DetailActivity.class, detail).setup().get();
        View play = page.findViewById(R.id.video_play_button);
        assertTrue(play.isShown());
        play.performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(YouTubePlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Fl1pV1de0Ab", intent.getStringExtra("youtube_video_id"));
    }

    /** Signs in and opens the Video section's screen, as its row in the TOC does. */
    private SectionTabletActivity openVideoSection() {
        signIn("ada@reader.example", "ada-reads-42");
        Section video = new Section("flipboard/topic%2Fvideo", "Video", "flipboard", null, false);
        manager().user.addPendingSection(video);
        return Robolectric.buildActivity(SectionTabletActivity.class,
                Section.createIntent(app(), video.tocSection.remoteid, null)).setup().get();
    }

    /** The item views of the section's first page, the video item first, once they are built. */
    private List<ItemView> shownItems(SectionTabletActivity section) {
        SectionFragment fragment = (SectionFragment) section.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        final SectionTabletView pages = (SectionTabletView) fragment.getFlipTransitionViews();
        final List<ItemView> shown = new ArrayList<>();
        // Waits for any item view on page 0. The callers take the first one as the video item.
        waitFor("the video item", new Condition() {
            public boolean holds() {
                shown.clear();
                pages.collectItemViewsInRange(0, 1, shown);
                return !shown.isEmpty();
            }
        });
        return shown;
    }
}
