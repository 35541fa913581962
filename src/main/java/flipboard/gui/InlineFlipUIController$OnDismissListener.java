/*
 * Implemented by callers that act after the overlay closes; no arguments are passed.
 */
package flipboard.gui;

/**
 * Told when the inline flip overlay has gone.
 */
public interface InlineFlipUIController$OnDismissListener {
    void onDismiss();
}
