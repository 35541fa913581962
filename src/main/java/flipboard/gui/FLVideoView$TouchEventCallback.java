/*
 * Single-method listener with no arguments; it learns that a touch happened, not where.
 */
package flipboard.gui;

/**
 * Told of every touch on the video view.
 */
public interface FLVideoView$TouchEventCallback {
    void onVideoTouched();
}
