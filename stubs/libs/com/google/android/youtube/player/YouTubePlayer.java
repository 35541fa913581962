/*
 * Stand-in for the YouTube Android Player API (not served here): the player that
 * YouTubePlayerSupportFragment hands to its listener. Only the members
 * flipboard.activities.YouTubePlayerActivity calls, under the names it calls them by.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

    /**
     * Sets the fullscreen control flags.
     */
    void a(int flags);

    /**
     * Loads the video and starts playing it.
     */
    void a(String videoId);

    /**
     * Pauses the video.
     */
    void b();

    /**
     * Whether the player has been released.
     */
    boolean c();

    /**
     * Releases the player; it cannot be used afterwards.
     */
    void a();

    void setOnFullscreenListener(OnFullscreenListener listener);

    interface OnFullscreenListener {
        void onFullscreen(boolean isFullscreen);
    }

    interface OnInitializedListener {
        /**
         * The player could not be set up.
         */
        void a(YouTubeInitializationResult errorReason);

        /**
         * The player is ready; wasRestored tells that it carries a video from saved state.
         */
        void a(YouTubePlayer player, boolean wasRestored);
    }
}
