/*
 * Three values, from idle through loading to playing.
 */
package flipboard.service.audio;

/**
 * The playback state shown on the pages.
 */
public enum FLAudioManager$AudioState {
    NOT_PLAYING, BUFFERING, PLAYING
}
