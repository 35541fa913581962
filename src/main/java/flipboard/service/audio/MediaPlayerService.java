/*
 * Holds at most one MediaPlayer. play releases any previous player, builds a new one, sets the url
 * and prepares it asynchronously, and onPrepared starts it. Completion, errors and stop release
 * the player and move the state to STOPPED, while currentSong stays so resume can replay it. Every
 * state change goes through setState, which forwards real changes to the bound FLAudioManager. All
 * player access is synchronized on the service.
 */
package flipboard.service.audio;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import flipboard.util.Log;

import java.io.IOException;

/**
 * Plays one song at a time through android.media.MediaPlayer and reports its state to the
 * FLAudioManager bound to it.
 */
public class MediaPlayerService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    static final Log log = Log.getLog("audio");

    /**
     * Kept after stop, completion or error, so resume can start it again. Only play replaces it.
     */
    public Song currentSong;
    FLMediaPlayer$PlayerState state = FLMediaPlayer$PlayerState.STOPPED;
    /**
     * Set by FLAudioManager when it connects. It is null until then, so every callback checks it.
     */
    FLAudioManager audioManager;
    private MediaPlayer player;
    private final IBinder binder = new MediaPlayerService$LocalBinder(this);

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Releases the player, so no MediaPlayer outlives the service.
        stop();
        super.onDestroy();
    }

    public final void play(String url, String title, String artist) {
        play(new Song(url, title, artist, null));
    }

    final synchronized void play(Song song) {
        // The old player is released before the new one is built. Its late callbacks then fail the
        // mp == player checks and are ignored.
        releasePlayer();
        currentSong = song;
        if (audioManager != null) {
            audioManager.onSongChanged(song);
        }
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            player.setDataSource(song.url);
            // The state moves to PREPARED before prepareAsync, so observers see buffering at once.
            // onPrepared later moves it to STARTED.
            setState(FLMediaPlayer$PlayerState.PREPARED);
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            log.warning("unable to play %s: %E", song.url, e);
            releasePlayer();
            setState(FLMediaPlayer$PlayerState.STOPPED);
            if (audioManager != null) {
                audioManager.onPlayerError();
            }
        }
    }

    /**
     * A paused player continues where it stopped. A released player replays currentSong from the
     * start through play. In PREPARED or STARTED the call does nothing.
     */
    public final synchronized void resume() {
        if (player != null && state == FLMediaPlayer$PlayerState.PAUSED) {
            player.start();
            setState(FLMediaPlayer$PlayerState.STARTED);
        } else if (player == null && currentSong != null) {
            play(currentSong);
        }
    }

    public final synchronized void pause() {
        if (player != null && state == FLMediaPlayer$PlayerState.STARTED) {
            player.pause();
            setState(FLMediaPlayer$PlayerState.PAUSED);
        }
    }

    public final synchronized void stop() {
        if (player != null) {
            releasePlayer();
            setState(FLMediaPlayer$PlayerState.STOPPED);
        }
    }

    /**
     * A position is read only in STARTED or PAUSED. During PREPARED, or with no player, the result
     * is 0.
     */
    public final synchronized int getCurrentPosition() {
        if (player != null && (state == FLMediaPlayer$PlayerState.STARTED || state == FLMediaPlayer$PlayerState.PAUSED)) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    public final FLMediaPlayer$PlayerState getState() {
        return state;
    }

    @Override
    public synchronized void onPrepared(MediaPlayer mp) {
        // Drops callbacks from a player that has already been replaced or released.
        if (mp == player) {
            mp.start();
            setState(FLMediaPlayer$PlayerState.STARTED);
        }
    }

    @Override
    public synchronized void onCompletion(MediaPlayer mp) {
        if (mp == player) {
            releasePlayer();
            setState(FLMediaPlayer$PlayerState.STOPPED);
        }
    }

    @Override
    public synchronized boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp == player) {
            log.warning("media player error %d/%d for %s", what, extra, currentSong);
            releasePlayer();
            setState(FLMediaPlayer$PlayerState.STOPPED);
            if (audioManager != null) {
                audioManager.onPlayerError();
            }
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    /**
     * Every caller already holds the service lock. A state equal to the current one is not
     * reported.
     */
    private void setState(FLMediaPlayer$PlayerState newState) {
        if (state != newState) {
            state = newState;
            if (audioManager != null) {
                audioManager.onPlayerStateChanged(newState);
            }
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
