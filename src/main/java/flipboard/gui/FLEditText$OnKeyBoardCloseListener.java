/*
 * One callback with no arguments; listeners learn only that the keyboard closed.
 */
package flipboard.gui;

/**
 * Told when the user closes the keyboard with Back while the text field has focus.
 */
public interface FLEditText$OnKeyBoardCloseListener {
    void onKeyBoardClose();
}
