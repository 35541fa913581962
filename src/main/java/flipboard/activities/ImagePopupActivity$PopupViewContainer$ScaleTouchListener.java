/*
 * Turns pinch gestures into zoom of the popup image, keeping the point under the fingers in place
 * while the image also follows the fingers' midpoint. A ScaleGestureDetector receives every touch
 * event. onScaleBegin records the starting scale, translation and focus, and onScale recomputes
 * scale and translation from them. onScaleEnd animates the image back into the allowed scale
 * range, from fit scale up to four times it, and inside the translation limits. Scaling past
 * either limit, and moving past the edges, still respond during the gesture, but at one fifth
 * strength.
 */
package flipboard.activities;

import android.animation.ObjectAnimator;
import android.support.v4.view.ScaleGestureDetectorCompat;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

class ImagePopupActivity$PopupViewContainer$ScaleTouchListener implements ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener {
    private final ScaleGestureDetector scaleDetector;
    final ImagePopupActivity$PopupViewContainer container;
    private float startTranslationX;
    private float startTranslationY;
    private float focusStartX;
    private float focusStartY;
    private float startScale;

    ImagePopupActivity$PopupViewContainer$ScaleTouchListener(ImagePopupActivity$PopupViewContainer container) {
        super();
        this.container = container;
        scaleDetector = new ScaleGestureDetector(container.getContext(), this);
        // Quick scale (double tap and drag) is turned off, so double taps reach the tap listener.
        ScaleGestureDetectorCompat.setQuickScaleEnabled(scaleDetector, false);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Claims the event only while a pinch is active.
        return scaleDetector.isInProgress();
    }


    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float originalScale = container.content.getScaleX();
        float scale = originalScale * detector.getScaleFactor();
        // Damping applies only when this step moves further out of range; a step back toward the
        // range, such as shrinking while above the maximum, applies in full.
        boolean wasOverStretched = scale > getMaxScale() && scale > originalScale;
        boolean wasUnderStretched = scale < container.fitScale && scale < originalScale;
        // For example, a factor of 1.1 beyond a limit becomes 1 + 0.1 / 5 = 1.02.
        if (wasOverStretched || wasUnderStretched) {
            // Damp scaling beyond the limits
            scale = originalScale * (1 + (detector.getScaleFactor() - 1) / 5);
        }

        container.content.setScaleX(scale);
        container.content.setScaleY(scale);


        // Focus position relative to the container centre, minus the starting translation, gives
        // the focus point's offset from the image centre when the pinch began.
        float originPivotedX = focusStartX - container.getWidth() / 2 - startTranslationX;
        float originPivotedY = focusStartY - container.getHeight() / 2 - startTranslationY;
        // Scaling about the image centre moves that point by (scale / startScale − 1) times its
        // offset, so this term moves it back; for example, offset 100 px going from scale 1 to 2
        // yields −100.
        float scalePivotedTranslationX = -((scale / startScale * originPivotedX) - originPivotedX);
        float scalePivotedTranslationY = -((scale / startScale * originPivotedY) - originPivotedY);

        // Adds how far the fingers' midpoint has moved since the pinch began, so the image pans
        // along with the pinch.
        float x = startTranslationX + (detector.getFocusX() - focusStartX);
        float y = startTranslationY + (detector.getFocusY() - focusStartY);
        x += scalePivotedTranslationX;
        y += scalePivotedTranslationY;

        // Allow some drag
        float maxTransX = Math.max(0, (container.content.getWidth() * container.content.getScaleX() - container.getWidth()) / 2f);
        float minTransX = -maxTransX;
        float maxTransY = Math.max(0, (container.content.getHeight() * container.content.getScaleY() - container.getHeight()) / 2f);
        float minTransY = -maxTransY;
        // Same edge limits as panning, (size × scale − container size) / 2 each way, with one
        // fifth of any overshoot kept until the gesture ends.
        if (x > maxTransX) {
            x = maxTransX + (x - maxTransX) / 5;
        } else if (x < minTransX) {
            x = minTransX - (minTransX - x) / 5;
        }

        if (y > maxTransY) {
            y = maxTransY + (y - maxTransY) / 5;
        } else if (y < minTransY) {
            y = minTransY - (minTransY - y) / 5;
        }
        container.content.setTranslationX(x);
        container.content.setTranslationY(y);
        // Returning true makes the detector restart its scale factor, so each factor is relative
        // to the previous event, matching the multiplication by the current scale above.
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        startTranslationX = container.content.getTranslationX();
        startTranslationY = container.content.getTranslationY();
        focusStartX = detector.getFocusX();
        focusStartY = detector.getFocusY();
        // Only the X scale is read because both axes are set to the same value throughout these
        // listeners.
        startScale = container.content.getScaleX();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        float scale = container.content.getScaleX();
        if (scale > getMaxScale()) {
            container.startAnimation(ObjectAnimator.ofFloat(container.content, View.SCALE_X, getMaxScale()));
            container.startAnimation(ObjectAnimator.ofFloat(container.content, View.SCALE_Y, getMaxScale()));
        } else if (scale < container.fitScale || Math.abs(scale - container.fitScale) < .1) {
            container.startAnimation(ObjectAnimator.ofFloat(container.content, View.SCALE_X, container.fitScale));
            container.startAnimation(ObjectAnimator.ofFloat(container.content, View.SCALE_Y, container.fitScale));
        }

        float maxTransX = Math.max(0, (container.content.getWidth() * container.content.getScaleX() - container.getWidth()) / 2f);
        float minTransX = -maxTransX;
        float maxTransY = Math.max(0, (container.content.getHeight() * container.content.getScaleY() - container.getHeight()) / 2f);
        float minTransY = -maxTransY;

        if (container.content.getTranslationX() > maxTransX) {
            container.startAnimation(ObjectAnimator.ofFloat(container.content, View.TRANSLATION_X, maxTransX));
        } else if (container.content.getTranslationX() < minTransX) {
            container.startAnimation(ObjectAnimator.ofFloat(container.content, View.TRANSLATION_X, minTransX));
        }

        if (container.content.getTranslationY() > maxTransY) {
            container.startAnimation(ObjectAnimator.ofFloat(container.content, View.TRANSLATION_Y, maxTransY));
        } else if (container.content.getTranslationY() < minTransY) {
            container.startAnimation(ObjectAnimator.ofFloat(container.content, View.TRANSLATION_Y, minTransY));
        }
    }

    /**
     * Zoom ceiling is four times the fit scale, for example 6 when the image fits at 1.5.
     */
    private float getMaxScale() {
        return container.fitScale * 4;
    }
}
