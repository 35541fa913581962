/*
 * Chooses a player activity for a video item from its service and source URL. It passes on the
 * section, the item id and whether the item came from a section.
 */
package flipboard.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import flipboard.activities.VideoActivity;
import flipboard.activities.YouTubePlayerActivity;
import flipboard.model.FeedItem;

/**
 * Plays the video of a video item: YouTube videos in the YouTube player, others in the app's
 * video player.
 */
public class VideoUtil {

    /**
     * fromSection tells that the item was opened from a section's pages, which the player counts
     * as an item visit.
     */
    public static void playVideo(Activity activity, FeedItem item, String sectionId, boolean fromSection) {
        String url = item.sourceURL;
        // Only items whose service is exactly "youtube" are checked for an id. A YouTube item
        // whose URL yields no id falls through to the generic player.
        String youTubeId = "youtube".equals(item.service) ? YouTubeHelper.getVideoId(url) : null;
        Intent intent;
        if (youTubeId != null) {
            intent = new Intent(activity, YouTubePlayerActivity.class);
            intent.putExtra("youtube_video_id", youTubeId);
        } else if (url != null) {
            intent = new Intent(activity, VideoActivity.class);
            // The h264 tag is chosen when the URL ends in .mp4 or contains html5 anywhere;
            // everything else gets the video tag.
            boolean h264 = url.endsWith(".mp4") || url.contains("html5");
            // The full source URL is appended directly after the tag, with no separator.
            intent.putExtra("uri", Uri.parse("flvideo://" + (h264 ? "h264" : "video") + url));
        } else {
            // Without any URL nothing starts; only a warning naming the item id is logged.
            Log.main.warning("video item %s has no url", item.id);
            return;
        }
        intent.putExtra("sid", sectionId);
        intent.putExtra("extra_current_item", item.id);
        intent.putExtra("fromSection", fromSection);
        activity.startActivity(intent);
    }
}
