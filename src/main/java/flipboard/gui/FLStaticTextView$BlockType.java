/*
 * Corner choices that FLStaticTextView reads when shortening lines.
 */
package flipboard.gui;

/**
 * Corner of an FLStaticTextView kept free of text, e.g. for an image beside the first lines.
 */
public enum FLStaticTextView$BlockType {
    TOP_LEFT, TOP_RIGHT
}
