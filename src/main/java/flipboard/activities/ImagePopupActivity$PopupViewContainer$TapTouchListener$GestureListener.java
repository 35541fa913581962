/*
 * Gesture callbacks for taps on the popup: a confirmed single tap closes the container, and a
 * double tap toggles between fit scale and double-tap zoom centred near the tapped point. It
 * reaches the container and the zoom level through the owning tap listener.
 */
package flipboard.activities;

import android.animation.ObjectAnimator;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class ImagePopupActivity$PopupViewContainer$TapTouchListener$GestureListener extends GestureDetector.SimpleOnGestureListener {
    final ImagePopupActivity$PopupViewContainer$TapTouchListener owner;

    ImagePopupActivity$PopupViewContainer$TapTouchListener$GestureListener(ImagePopupActivity$PopupViewContainer$TapTouchListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // onSingleTapConfirmed fires only after the detector has ruled out a second tap, so a
        // double tap does not also close the popup.
        owner.container.close();
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        // Double-tap events also arrive for the second tap's down and moves; acting only on its up
        // applies the toggle once per double tap.
        if (e.getAction() == MotionEvent.ACTION_UP) {
            // Any zoom beyond fit returns to fit and recentres the image.
            if (owner.container.content.getScaleX() > owner.container.fitScale) {
                owner.container.startAnimation(ObjectAnimator.ofFloat(owner.container.content, View.SCALE_X, owner.container.fitScale));
                owner.container.startAnimation(ObjectAnimator.ofFloat(owner.container.content, View.SCALE_Y, owner.container.fitScale));
                owner.container.startAnimation(ObjectAnimator.ofFloat(owner.container.content, View.TRANSLATION_X, 0));
                owner.container.startAnimation(ObjectAnimator.ofFloat(owner.container.content, View.TRANSLATION_Y, 0));
            } else {
                owner.container.startAnimation(ObjectAnimator.ofFloat(owner.container.content, View.SCALE_X,
                        owner.getDoubleTapScale()));
                owner.container.startAnimation(ObjectAnimator.ofFloat(owner.container.content, View.SCALE_Y,
                        owner.getDoubleTapScale()));

                // Limits use the target scale, not the current one, since the scale animation has
                // only just started.
                float maxTransX = Math.max(0, (owner.container.content.getWidth() * owner.getDoubleTapScale() - owner.container.getWidth()) / 2f);
                float maxTransY = Math.max(0, (owner.container.content.getHeight() * owner.getDoubleTapScale() - owner.container.getHeight()) / 2f);

                // Shifting by the tap's distance from the parent's centre brings the tapped spot
                // toward the middle: tapping 200 px left of centre with a 300 px limit gives +200,
                // while tapping 400 px left gives 300.
                float transX = Math.min(Math.max(owner.container.parent.getWidth() / 2 - e.getX(), -maxTransX), maxTransX);
                float transY = Math.min(Math.max(owner.container.parent.getHeight() / 2 - e.getY(), -maxTransY), maxTransY);

                owner.container.startAnimation(ObjectAnimator.ofFloat(owner.container.content, View.TRANSLATION_X, transX));
                owner.container.startAnimation(ObjectAnimator.ofFloat(owner.container.content, View.TRANSLATION_Y, transY));
            }
            return true;
        }
        return false;
    }
}
