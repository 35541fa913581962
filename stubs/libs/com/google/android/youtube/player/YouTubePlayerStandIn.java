/*
 * Stand-in for the YouTube Android Player API (not served here): a player that plays nothing but
 * records the video it is asked to load, whether it is playing, and its fullscreen control flags.
 */
package com.google.android.youtube.player;

public class YouTubePlayerStandIn implements YouTubePlayer {
    private String videoId;
    private boolean playing;
    private int fullscreenControlFlags;
    private boolean released;
    /**
     * The listener is only stored and is never called here, whereas the real player calls it each
     * time it enters or leaves fullscreen.
     */
    private OnFullscreenListener fullscreenListener;

    YouTubePlayerStandIn(String videoId, boolean playing) {
        this.videoId = videoId;
        this.playing = playing;
    }

    @Override
    public void a(int flags) {
        checkNotReleased();
        fullscreenControlFlags = flags;
    }

    @Override
    public void a(String videoId) {
        checkNotReleased();
        this.videoId = videoId;
        playing = true;
    }

    @Override
    public void b() {
        checkNotReleased();
        playing = false;
    }

    @Override
    public boolean c() {
        return released;
    }

    @Override
    public void a() {
        released = true;
        playing = false;
    }

    @Override
    public void setOnFullscreenListener(OnFullscreenListener listener) {
        checkNotReleased();
        fullscreenListener = listener;
    }

    public String getVideoId() {
        return videoId;
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getFullscreenControlFlags() {
        return fullscreenControlFlags;
    }

    private void checkNotReleased() {
        if (released) {
            throw new IllegalStateException("This YouTubePlayer has been released");
        }
    }
}
