/*
 * Long-click listener for the magazine page.
 */
package flipboard.gui.item;

import android.view.View;

/**
 * Swallows long presses, so the magazine page shows no text selection or context menu.
 */
class FlipmagDetailViewTablet$2 implements View.OnLongClickListener {
    final FlipmagDetailViewTablet tablet;

    FlipmagDetailViewTablet$2(FlipmagDetailViewTablet flipmagDetailViewTablet) {
        this.tablet = flipmagDetailViewTablet;
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true marks the long press as handled, so no default long-press action follows.
        return true;
    }
}
