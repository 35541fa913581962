/*
 * Listener that ignores which view was clicked and toggles the held button, so it can sit on
 * another view.
 */
package flipboard.gui;

import android.view.View;

/**
 * Flips the checked state of a toggle button on each click.
 */
class ToggleClickListener implements View.OnClickListener {
    final FLCameleonToggleButton button;

    ToggleClickListener(FLCameleonToggleButton button) {
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        button.toggle();
    }
}
