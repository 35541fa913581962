/*
 * Stand-in for the YouTube Android Player API (not served here): the fragment that holds the
 * player. Once initialised and started it hands its listener a YouTubePlayerStandIn, which plays
 * nothing but records the video it is asked to load and its play/pause state; the state survives
 * a saved instance state.
 */
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class YouTubePlayerSupportFragment extends Fragment {
    private static final String KEY_VIDEO_ID = "youtube_player_video_id";
    private static final String KEY_PLAYING = "youtube_player_playing";

    private YouTubePlayer.OnInitializedListener listener;
    private YouTubePlayerStandIn player;
    private Bundle restoredState;
    private boolean started;

    /**
     * The developer key is ignored and the failure callback is never called here, whereas the real
     * fragment checks the key and tells the listener when the player service is missing, disabled
     * or outdated.
     */
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        this.listener = listener;
        if (started) {
            deliverPlayer();
        }
    }

    /**
     * The player handed to the listener, or null before that.
     */
    public YouTubePlayerStandIn getPlayer() {
        return player;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_VIDEO_ID)) {
            restoredState = savedInstanceState;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout playerView = new FrameLayout(inflater.getContext());
        playerView.setBackgroundColor(Color.BLACK);
        return playerView;
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
        deliverPlayer();
    }

    @Override
    public void onStop() {
        started = false;
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (player != null && !player.c() && player.getVideoId() != null) {
            outState.putString(KEY_VIDEO_ID, player.getVideoId());
            outState.putBoolean(KEY_PLAYING, player.isPlaying());
        }
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.a();
        }
        super.onDestroy();
    }

    private void deliverPlayer() {
        if (listener == null || (player != null && !player.c())) {
            return;
        }
        boolean wasRestored = restoredState != null;
        if (wasRestored) {
            player = new YouTubePlayerStandIn(restoredState.getString(KEY_VIDEO_ID), restoredState.getBoolean(KEY_PLAYING));
            restoredState = null;
        } else {
            player = new YouTubePlayerStandIn(null, false);
        }
        listener.a(player, wasRestored);
    }
}
