/*
 * Forwards every touch it receives to a target view, shifted by the difference between the two
 * views' screen positions.
 */
package flipboard.util;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A view that passes the touches it gets on to another view, translated to that view's coordinates.
 * It lets an overlay lie over a view without taking its touches away.
 */
public class TouchDelegateView extends View {
    private final View delegate;
    private final int[] location = new int[2];
    private final int[] delegateLocation = new int[2];

    public TouchDelegateView(View delegate) {
        super(delegate.getContext());
        this.delegate = delegate;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both positions are read on every event, so a moved or scrolled target is still hit
        // correctly.
        getLocationOnScreen(location);
        delegate.getLocationOnScreen(delegateLocation);
        MotionEvent translated = MotionEvent.obtain(event);
        try {
            // Offset is own position minus target position. With this view at y 100 and the target
            // at y 40, a touch at y 10 reaches the target at y 70.
            translated.offsetLocation(location[0] - delegateLocation[0], location[1] - delegateLocation[1]);
            return delegate.dispatchTouchEvent(translated);
        } finally {
            // The copy from obtain is recycled even if dispatch throws; the original event is left
            // untouched.
            translated.recycle();
        }
    }
}
