/*
 * Sizes the video surface from the video's dimensions and the screen, and forwards every touch to
 * a callback. When a duration callback is given, it also tracks watched time and reports playback
 * progress. start() opens a timed span and reads the duration before the first progress report,
 * which divides by it. pause() and getTotalWatchedTime() close the span into watchedMillis. While
 * playing, reportProgress() posts itself every 400 ms on the view's handler. The seek bar listener
 * installed in setMediaController() drops pending reports while the user drags and restarts them
 * on release.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.VideoView;

import flipboard.app.FlipboardApplication;

public class FLVideoView extends VideoView {
    // In landscape the video is fitted into the screen, otherwise it takes the screen's short side as its width
    public final void setVideoSize(int videoWidth, int videoHeight, int screenOrientation) {
        // Zero dimensions keep the previous size, which at first is the 480x360 default, and avoid
        // dividing by zero below.
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            int screenX = Math.min(FlipboardApplication.instance.screenWidthPixels, FlipboardApplication.instance.screenHeightPixels);
            int screenY = Math.max(FlipboardApplication.instance.screenWidthPixels, FlipboardApplication.instance.screenHeightPixels);
            // Cross-multiplying compares the video's aspect ratio with the screen's without
            // floating point. For a 1080x1920 screen, 940x400 gives 1015200 > 768000, so the width
            // fills 1920 and the height becomes 400*1920/940 = 817.
            if (videoWidth * screenX > videoHeight * screenY) {
                this.videoWidth = screenY;
                this.videoHeight = videoHeight * screenY / videoWidth;
            } else {
                // Here the video is no wider than the screen, so the height fills the short side.
                // A 640x360 video on 1080x1920 gives 1080*640/360 = 1920 by 1080.
                this.videoWidth = screenX * videoWidth / videoHeight;
                this.videoHeight = screenX;
            }
        } else {
            // In portrait, a 640x360 video on a 1080-wide screen becomes 1080 by 1080*360/640 =
            // 607.
            int screenX = Math.min(FlipboardApplication.instance.screenWidthPixels, FlipboardApplication.instance.screenHeightPixels);
            this.videoWidth = screenX;
            this.videoHeight = screenX * videoHeight / videoWidth;
        }
        // The surface buffer gets the same size that onMeasure reports, and requestLayout makes
        // the parent measure again.
        getHolder().setFixedSize(this.videoWidth, this.videoHeight);
        requestLayout();
        invalidate();
    }

    public FLVideoView$TouchEventCallback touchCallback;
    public FLVideoView$DurationCallback durationCallback;
    /**
     * Kept in step with the surface by setVideoSize and reported verbatim by onMeasure.
     */
    int videoWidth = 480;
    int videoHeight = 360;
    /**
     * Sum of closed play spans in milliseconds of elapsed real time.
     */
    private long watchedMillis;
    /**
     * Zero means no span is open. Otherwise it holds the elapsedRealtime at which the current span
     * began.
     */
    long playStartTime;
    /**
     * Stays -1 until start() runs with a duration callback.
     */
    private int duration = -1;
    private final Handler handler = new Handler();
    /**
     * Lets reportProgress reschedule itself through the handler, and lets the seek listener cancel
     * it by identity.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            reportProgress();
        }
    };

    public FLVideoView(Context context, FLVideoView$TouchEventCallback touchCallback, FLVideoView$DurationCallback durationCallback) {
        super(context);
        this.touchCallback = touchCallback;
        this.durationCallback = durationCallback;
    }

    public FLVideoView(Context context, FLVideoView$TouchEventCallback touchCallback) {
        this(context, touchCallback, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // touchCallback is called without a null check, so it must be set. Returning false leaves
        // the touch unconsumed.
        touchCallback.onVideoTouched();
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs entirely and always takes the size computed by
        // setVideoSize.
        setMeasuredDimension(videoWidth, videoHeight);
    }

    @Override
    public void start() {
        // Skipping this when already playing keeps the open span from being restarted and its time
        // lost.
        if (!isPlaying()) {
            super.start();
            // Without a duration callback no span is opened. watchedMillis then stays 0, and
            // getTotalWatchedTime returns min(-1, 0) = -1.
            if (durationCallback != null) {
                duration  = getDuration();
                reportProgress();
                playStartTime = SystemClock.elapsedRealtime();
            }
        }
    }

    @Override
    public void pause() {
        super.pause();
        updateWatchedTime();
    }

    /**
     * Adds the open span to the total and marks it closed, so calling this twice in a row counts
     * the span once.
     */
    final void updateWatchedTime() {
        if (playStartTime != 0)
            watchedMillis += SystemClock.elapsedRealtime() - playStartTime;
        playStartTime = 0;
    }

    /**
     * Closes the open span before reading, then caps the total at the duration. For example, 75000
     * ms watched of a 60000 ms video returns 60000.
     */
    public long getTotalWatchedTime() {
        updateWatchedTime();
        return Math.min(duration, watchedMillis);
    }


    @Override
    public void setMediaController(MediaController controller) {
        super.setMediaController(controller);
        // Finds the platform's progress bar inside the controller by its framework id name and
        // replaces its listener, which then seeks the video itself.
        SeekBar seekBar = (SeekBar) controller.findViewById(getResources().getIdentifier("mediacontroller_progress", "id", "android"));
        // Replaces the controller's own seek handling, so moving the thumb seeks this view
        // directly.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // clear any pending updates, so that they don't interfere with the user's manual seeking
                    handler.removeCallbacks(progressUpdater);
                    // The long cast keeps duration * progress from overflowing int. A 600000 ms
                    // video at progress 500 of max 1000 seeks to 300000.
                    seekTo((int) ((long) getDuration() * progress / seekBar.getMax()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // resume periodic updates
                reportProgress();
            }
        });
    }

    /**
     * Reports progress only while playing and with a callback. Each report posts the next one 400
     * ms later, so the chain stops once playback stops.
     */
    final void reportProgress() {
        if (isPlaying() && durationCallback != null) {
            // Percent of the duration, for example 30000 ms of 120000 ms gives 30000*100/120000 =
            // 25.
            durationCallback.onProgress(getCurrentPosition() * 100 / duration); // integer math should give us enough precision
            handler.postDelayed(progressUpdater, 400);
        }
    }
}
