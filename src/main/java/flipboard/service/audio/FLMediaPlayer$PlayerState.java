/*
 * FLAudioManager reports STARTED as playing and PREPARED as buffering. Any state but STOPPED
 * counts as active while a song is set.
 */
package flipboard.service.audio;

/**
 * State of the media player: PREPARED while the song is being prepared (buffering), STARTED while
 * it plays, PAUSED, and STOPPED when it ended or was stopped.
 */
public enum FLMediaPlayer$PlayerState {
    PREPARED, STARTED, PAUSED, STOPPED
}
