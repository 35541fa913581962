/*
 * Observers receive the new state with PLAYERSTATE_CHANGED, the Song with SONG_CHANGED, and null
 * with the other messages.
 */
package flipboard.service.audio;

/**
 * Messages FLAudioManager sends to its observers.
 */
public enum FLAudioManager$AudioMessage {
    PLAYERSTATE_CHANGED, SONG_CHANGED, PLAYER_ERROR, MEDIAPLAYERSERVICE_UNREACHABLE, AUDIO_BECAME_ACTIVE, AUDIO_BECAME_INACTIVE
}
