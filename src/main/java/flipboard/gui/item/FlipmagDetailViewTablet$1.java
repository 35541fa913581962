/*
 * Touch listener for the magazine page of FlipmagDetailViewTablet.
 */
package flipboard.gui.item;

import android.view.MotionEvent;
import android.view.View;

/**
 * Keeps the paginated magazine page from scrolling: drags are consumed, taps reach the page.
 */
class FlipmagDetailViewTablet$1 implements View.OnTouchListener {
    final FlipmagDetailViewTablet tablet;

    FlipmagDetailViewTablet$1(FlipmagDetailViewTablet flipmagDetailViewTablet) {
        this.tablet = flipmagDetailViewTablet;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes move events, so the page never sees drags. Down and up pass
        // through, so taps still work.
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }
}
