/*
 * Fans one touch stream out to several listeners, in the order they were passed to the
 * constructor.
 */
package flipboard.gui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hands every touch event to all its listeners in order; the event counts as handled when any of
 * them handled it.
 */
public class CompositeTouchHandler implements View.OnTouchListener {

    private final View.OnTouchListener[] listeners;

    public CompositeTouchHandler(View.OnTouchListener... listeners) {
        this.listeners = listeners;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = false;
        for (View.OnTouchListener listener : listeners) {
            // Using |= rather than || keeps calling the rest after one listener returns true, so
            // every listener sees every event. With no listeners the result is false.
            handled |= listener.onTouch(v, event);
        }
        return handled;
    }
}
