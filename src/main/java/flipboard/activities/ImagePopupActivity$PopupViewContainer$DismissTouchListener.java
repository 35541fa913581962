/*
 * Handles the swipe-away gesture for the popup image, but only while the image sits at its fit
 * scale or a drag is already under way. Once the finger moves past the container's touch slop, it
 * reports the closing state, fades the backdrop and shrinks the image to 90% of fit scale. Later
 * moves translate the image by the finger's offset. On release, the container closes or reopens
 * depending on how far the image travelled.
 */
package flipboard.activities;

import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

class ImagePopupActivity$PopupViewContainer$DismissTouchListener implements View.OnTouchListener {
    private final float dismissDistance;
    final ImagePopupActivity$PopupViewContainer container;
    private float downX;
    private float downY;
    private boolean dragging;

    ImagePopupActivity$PopupViewContainer$DismissTouchListener(ImagePopupActivity$PopupViewContainer container) {
        super();
        this.container = container;
        float density = container.getResources().getDisplayMetrics().density;
        // Release threshold in pixels is 50 dp, for example 100 px at density 2.
        this.dismissDistance = 50 * density;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float x = 0;
        float y = 0;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            downX = event.getX();
        }

        float dx = event.getX() - downX;
        float dy = event.getY() - downY;

        float scale = container.content.getScaleX();
        // Zoomed-in images are left to panning; once a drag has started, it continues on later
        // events whatever the scale.
        if (dragging || scale == container.fitScale) {
            boolean wasDragging = dragging;

            if (!wasDragging) {
                dragging = Math.abs(dx) > container.touchSlop || Math.abs(dy) > container.touchSlop;
            }

            if (dragging) {
                if (!wasDragging) {
                    // Just started dragging
                    downX = event.getX();
                    downY = event.getY();

                    container.listener.onStateChanged(container, ImagePopupActivity$PopupViewContainer.STATE_CLOSING);

                    // Before Lollipop the backdrop stays faintly visible at alpha 25 instead of
                    // fading out fully.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        container.startAnimation(ObjectAnimator.ofInt(container.background, "alpha", 0));
                    } else {
                        container.startAnimation(ObjectAnimator.ofInt(container.background, "alpha", 25));
                    }
                    container.startAnimation(ObjectAnimator.ofFloat(container.content, View.SCALE_X, container.fitScale * .9f));
                    container.startAnimation(ObjectAnimator.ofFloat(container.content, View.SCALE_Y, container.fitScale * .9f));

                } else {
                    x = dx;
                    y = dy;
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dragging = false;

                    // Only the offset on the release event counts: at density 2, a 120 px vertical
                    // drag exceeds 100 px and closes, while 80 px reopens.
                    if (Math.abs(x) > dismissDistance || Math.abs(y) > dismissDistance) {
                        container.close();
                    } else {
                        container.open();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    dragging = false;
                    container.open();
                } else {
                    container.content.setTranslationX(x);
                    container.content.setTranslationY(y);
                }
            }
        }



        // Reports whether a drag is in progress after this event.
        return dragging;
    }
}
