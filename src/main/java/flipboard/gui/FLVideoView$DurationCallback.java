/*
 * Single-method listener; each call carries the progress as a whole number.
 */
package flipboard.gui;

/**
 * Told of the playback progress of the video view, in percent of its duration.
 */
public interface FLVideoView$DurationCallback {
    void onProgress(int percent);
}
