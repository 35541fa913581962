/*
 * Wraps a bound MediaPlayerService. play and resume go through runWithService, which binds the
 * service on first use and holds one action until onServiceConnected runs it. Once connected, the
 * service keeps a back-reference and reports player state, song changes and errors through the
 * package-private on* methods, which this class turns into observer messages. The queries return
 * false, null or 0 while no service is bound. The active flag is recomputed after each state
 * change and after a disconnect, and observers are told only when it flips.
 */
package flipboard.service.audio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.util.Log;
import flipboard.util.Observable;

/**
 * Plays audio items through the MediaPlayerService, binding to it on first use, and tells its
 * observers about player state, song changes and errors.
 */
public class FLAudioManager extends Observable<FLAudioManager, FLAudioManager$AudioMessage, Object> {
    public static final Log log = Log.getLog("audio");

    /**
     * Null until onServiceConnected and again after onServiceDisconnected. Both callbacks write it
     * under this object's lock.
     */
    public MediaPlayerService mediaPlayerService;
    final Context context;
    /**
     * True while a bindService request is waiting for onServiceConnected, so a second bind is
     * never started.
     */
    private boolean binding;
    private boolean active;
    /**
     * The single action waiting for the connection. A newer call replaces it, so only the last
     * requested action runs.
     */
    private Runnable pendingAction;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Runnable action;
            synchronized (FLAudioManager.this) {
                binding = false;
                mediaPlayerService = ((MediaPlayerService$LocalBinder) binder).getService();
                // The back-reference lets the service report its state changes to this manager.
                mediaPlayerService.audioManager = FLAudioManager.this;
                // The action is taken under the lock but run after leaving it, so the lock is not
                // held while the service plays and calls back into this manager.
                action = pendingAction;
                pendingAction = null;
            }
            if (action != null) {
                action.run();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (FLAudioManager.this) {
                mediaPlayerService = null;
                binding = false;
            }
            // mediaPlayerService is now null, so updateActive sends AUDIO_BECAME_INACTIVE if audio
            // was active.
            updateActive();
        }
    };

    public FLAudioManager(Context context) {
        // Keeping the application context means the binding is not tied to the activity that
        // created the manager.
        this.context = context.getApplicationContext();
    }

    public final boolean isServiceConnected() {
        return mediaPlayerService != null;
    }

    public final boolean isPlaying() {
        // Reads the field once into a local, so a disconnect between the null check and the use
        // cannot cause a null dereference. The other queries use the same pattern.
        MediaPlayerService service = mediaPlayerService;
        return service != null && service.state == FLMediaPlayer$PlayerState.STARTED;
    }

    public final boolean isBuffering() {
        MediaPlayerService service = mediaPlayerService;
        // PREPARED is the service's state while prepareAsync runs, which is why it counts as
        // buffering.
        return service != null && service.state == FLMediaPlayer$PlayerState.PREPARED;
    }

    /**
     * True while a song is loaded and not stopped.
     */
    public final boolean isActive() {
        return active;
    }

    public final Song getCurrentSong() {
        MediaPlayerService service = mediaPlayerService;
        return service != null ? service.currentSong : null;
    }

    /**
     * Playback position in milliseconds.
     */
    public final int getCurrentPosition() {
        MediaPlayerService service = mediaPlayerService;
        return service != null ? service.getCurrentPosition() : 0;
    }

    /**
     * Plays the first audio item inlined in the item, or the item itself.
     */
    public final void playItem(FeedItem item, Section section, String source) {
        // The first inline item typed "audio" is played. Without one, the item that was passed in
        // is played.
        FeedItem audioItem = item;
        if (item.inlineItems != null) {
            for (FeedItem inlineItem : item.inlineItems) {
                if ("audio".equals(inlineItem.type)) {
                    audioItem = inlineItem;
                    break;
                }
            }
        }
        // section may be null; the log then shows null for its id.
        log.info("play item %s of section %s from %s", audioItem.sourceURL, section == null ? null : section.tocSection.remoteid, source);
        // The Song keeps the chosen item, so the current song can lead back to it.
        final Song song = new Song(audioItem.sourceURL, audioItem.title, audioItem.authorDisplayName, audioItem);
        runWithService(new Runnable() {
            @Override
            public void run() {
                mediaPlayerService.play(song);
            }
        });
    }

    public final void playUrl(String url, String title, String artist, String source) {
        log.info("play url %s from %s", url, source);
        final Song song = new Song(url, title, artist, null);
        runWithService(new Runnable() {
            @Override
            public void run() {
                mediaPlayerService.play(song);
            }
        });
    }

    /**
     * Unlike play and resume, pause and stop never bind. With no service there is nothing to
     * pause, and the call is only logged.
     */
    public final void pause(String source) {
        log.info("pause from %s", source);
        MediaPlayerService service = mediaPlayerService;
        if (service != null) {
            service.pause();
        }
    }

    public final void resume() {
        runWithService(new Runnable() {
            @Override
            public void run() {
                mediaPlayerService.resume();
            }
        });
    }

    public final void stop() {
        MediaPlayerService service = mediaPlayerService;
        if (service != null) {
            service.stop();
        }
    }

    /**
     * Runs the action now when the service is bound, otherwise binds it and runs the action once
     * it is connected.
     */
    private void runWithService(Runnable action) {
        // Example: two plays arrive before the connection. The first call's bindService sets
        // binding, the second call only replaces pendingAction, and onServiceConnected runs the
        // second play. If bindService returns false, the action is cleared.
        synchronized (this) {
            if (mediaPlayerService == null) {
                pendingAction = action;
                if (binding) {
                    return;
                }
                binding = context.bindService(new Intent(context, MediaPlayerService.class), connection, Context.BIND_AUTO_CREATE);
                if (binding) {
                    return;
                }
                pendingAction = null;
            }
        }
        // Reached when the service was already bound or when binding failed. A failure is reported
        // to observers as MEDIAPLAYERSERVICE_UNREACHABLE.
        if (mediaPlayerService == null) {
            notifyObservers(FLAudioManager$AudioMessage.MEDIAPLAYERSERVICE_UNREACHABLE, null);
        } else {
            action.run();
        }
    }

    final void onPlayerStateChanged(FLMediaPlayer$PlayerState state) {
        notifyObservers(FLAudioManager$AudioMessage.PLAYERSTATE_CHANGED, state);
        updateActive();
    }

    final void onSongChanged(Song song) {
        notifyObservers(FLAudioManager$AudioMessage.SONG_CHANGED, song);
    }

    final void onPlayerError() {
        notifyObservers(FLAudioManager$AudioMessage.PLAYER_ERROR, null);
    }

    private void updateActive() {
        MediaPlayerService service = mediaPlayerService;
        // Active means a song is set and the state is not STOPPED, so PAUSED and PREPARED both
        // count as active.
        boolean nowActive = service != null && service.currentSong != null && service.state != FLMediaPlayer$PlayerState.STOPPED;
        if (nowActive != active) {
            active = nowActive;
            notifyObservers(nowActive ? FLAudioManager$AudioMessage.AUDIO_BECAME_ACTIVE : FLAudioManager$AudioMessage.AUDIO_BECAME_INACTIVE, null);
        }
    }
}
