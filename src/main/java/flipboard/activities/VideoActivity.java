/*
 * Builds a full-screen player from the intent's "uri" extra, and finishes at once when videoUrl
 * finds no address in it. Otherwise it centres an FLVideoView with a MediaController on black and
 * starts loading. When loading finishes, the view is sized and playback starts; an error shows a
 * toast, and the end of playback closes the activity. Taps toggle the controller, onPause pauses
 * playback, and onDestroy reports the watched time for items opened from a section.
 */
package flipboard.activities;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;

import flipboard.app.R;
import flipboard.gui.FLToast;
import flipboard.gui.FLVideoView;
import flipboard.gui.FLVideoView$TouchEventCallback;

/**
 * Plays the video of the "uri" extra (flvideo://h264URL or flvideo://videoURL) full screen with
 * playback controls; the item ("sid", "extra_current_item") is counted as visited when opened from
 * a section ("fromSection").
 */
public class VideoActivity extends FeedActivity implements FLVideoView$TouchEventCallback {
    FLVideoView videoView;
    MediaController controller;
    boolean fromSection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getParcelableExtra("uri");
        // A missing extra gives a null url, so the activity closes just as it does for an unusable
        // address.
        String url = uri != null ? videoUrl(uri.toString()) : null;
        if (url == null) {
            finish();
            // Returning here leaves videoView and controller null, which is why onPause and
            // onDestroy check videoView first.
            return;
        }
        fromSection = getIntent().getBooleanExtra("fromSection", false);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0xff000000);
        // The activity is also the touch callback, so taps arrive in onVideoTouched.
        videoView = new FLVideoView(this, this);
        controller = new MediaController(this);
        // Anchoring builds the controller's views, whose progress bar the video view looks up.
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                // Sized from the decoded video's pixel dimensions and the orientation at the
                // moment of preparation.
                videoView.setVideoSize(player.getVideoWidth(), player.getVideoHeight(), getResources().getConfiguration().orientation);
                videoView.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int what, int extra) {
                FLToast.showError(VideoActivity.this, String.format(getString(R.string.youtube_error_video_playback), String.valueOf(what)));
                // Returning true marks the error as handled, so the player does not go on to the
                // completion listener and the activity stays open behind the toast.
                return true;
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                finish();
            }
        });
        root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
        // Set only after the listeners are in place, so onPrepared is registered before loading
        // can finish.
        videoView.setVideoURI(Uri.parse(url));
        if (fromSection) {
            // The inherited item and section are reported as entered; onDestroy reports the
            // matching exit.
            DetailActivity.trackItemEntered(item, section, null);
        }
    }

    /**
     * The address of the video in an flvideo: uri, without the scheme and the kind of player.
     */
    static String videoUrl(String flvideo) {
        String rest = flvideo.startsWith("flvideo://") ? flvideo.substring("flvideo://".length()) : flvideo;
        if (rest.startsWith("h264")) {
            rest = rest.substring(4);
        } else if (rest.startsWith("video")) {
            rest = rest.substring(5);
        }
        return rest.length() > 0 ? rest : null;
    }

    @Override
    public void onVideoTouched() {
        if (controller.isShowing()) {
            controller.hide();
        } else {
            controller.show();
        }
    }

    @Override
    protected void onPause() {
        if (videoView != null) {
            videoView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (fromSection && videoView != null) {
            DetailActivity.trackItemExited(item, section, 1, 1, videoView.getTotalWatchedTime(), null);
        }
        super.onDestroy();
    }

    @Override
    public String getItemType() {
        return "video";
    }
}
