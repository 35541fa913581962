/*
 * Touch listener that reads the outer view's isLoading flag on every event.
 */
package flipboard.gui.item;

import android.view.MotionEvent;
import android.view.View;

/**
 * While the magazine page is still loading every touch is consumed; once loaded, only drags are,
 * so the paginated page does not scroll but its links can be tapped.
 */
class FlipmagDetailViewTablet$3 implements View.OnTouchListener {
    final FlipmagDetailViewTablet tablet;

    FlipmagDetailViewTablet$3(FlipmagDetailViewTablet flipmagDetailViewTablet) {
        this.tablet = flipmagDetailViewTablet;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // True consumes the event: every event while isLoading is set, and after that only
        // ACTION_MOVE.
        return this.tablet.isLoading || event.getAction() == MotionEvent.ACTION_MOVE;
    }
}
