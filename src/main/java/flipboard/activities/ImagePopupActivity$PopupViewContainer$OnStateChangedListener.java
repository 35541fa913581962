/*
 * A popup container calls this to report its state changes, passing itself along.
 */
package flipboard.activities;

/**
 * Told when the popup starts or finishes opening or closing (the container's STATE_ values).
 */
interface ImagePopupActivity$PopupViewContainer$OnStateChangedListener {
    void onStateChanged(ImagePopupActivity$PopupViewContainer container, int state);
}
