/*
 * Feeds touch events to a GestureDetector whose listener handles single and double taps on the
 * popup, and supplies the zoom level a double tap applies.
 */
package flipboard.activities;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class ImagePopupActivity$PopupViewContainer$TapTouchListener implements View.OnTouchListener {
    private final GestureDetector gestureDetector;
    final ImagePopupActivity$PopupViewContainer container;

    ImagePopupActivity$PopupViewContainer$TapTouchListener(ImagePopupActivity$PopupViewContainer container) {
        super();
        this.container = container;
        gestureDetector = new GestureDetector(container.getContext(),
                new ImagePopupActivity$PopupViewContainer$TapTouchListener$GestureListener(this));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public final float getDoubleTapScale() {
        // A double tap zooms to twice the fit scale, for example 3 when fit is 1.5.
        return container.fitScale * 2;
    }
}
