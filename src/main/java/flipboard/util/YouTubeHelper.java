/*
 * Extracts video ids from YouTube URLs and creates player fragments wired to the player activity.
 */
package flipboard.util;

import android.net.Uri;

import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import flipboard.activities.YouTubePlayerActivity;

/**
 * YouTube videos: their ids and the player fragment that plays them.
 */
public class YouTubeHelper {
    public static final Log log = Log.getLog("youtube");

    /**
     * A player fragment that reports to the activity once its player is ready or failed. The
     * player library here is a stand-in that needs no developer key.
     */
    public static YouTubePlayerSupportFragment createPlayerFragment(YouTubePlayerActivity activity) {
        YouTubePlayerSupportFragment fragment = new YouTubePlayerSupportFragment();
        // The activity is passed as the initialization listener, so it is the one called back when
        // the player is ready or fails.
        fragment.initialize(null, activity);
        return fragment;
    }

    /**
     * The video id of a YouTube video URL: its "v" parameter (watch?v=ID), else the last part of
     * its path (/embed/ID, /v/ID, short links); null when the URL names none.
     */
    public static String getVideoId(String url) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        // Opaque URIs are skipped because Android's getQueryParameter throws on them; they return
        // null.
        if (uri.isHierarchical()) {
            String id = uri.getQueryParameter("v");
            // A path such as /watch?v=abc gives abc. Without a v value, a path such as /embed/abc
            // or a short link /abc gives its last segment.
            if (JavaUtil.isEmpty(id)) {
                id = uri.getLastPathSegment();
            }
            // The bare segment watch is refused, so a watch path with no v parameter returns null
            // instead of the word watch.
            if (!JavaUtil.isEmpty(id) && !"watch".equals(id)) {
                return id;
            }
        }
        return null;
    }
}
