/*
 * Pans a zoomed-in popup image with one finger, limiting how far the scaled image can move past
 * the container edges. It engages only while the content's scale exceeds the container's fit scale
 * or a pan is already running, and only after the finger moves past the touch slop. The
 * translation captured on the down event is added to the finger offset, so each pan continues from
 * where the last one left the image. On release or cancel, any overshoot is animated back to the
 * nearest allowed edge.
 */
package flipboard.activities;

import android.animation.ObjectAnimator;
import android.view.MotionEvent;
import android.view.View;

class ImagePopupActivity$PopupViewContainer$PanTouchListener implements View.OnTouchListener {
    final ImagePopupActivity$PopupViewContainer container;
    private boolean panning;
    private float downX;
    private float downY;
    private float startTranslationX;
    private float startTranslationY;

    ImagePopupActivity$PopupViewContainer$PanTouchListener(ImagePopupActivity$PopupViewContainer container) {
        super();
        this.container = container;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float x = 0;
        float y = 0;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            downX = event.getX();

            // Captured on every down so that a pan adds to the image's existing offset rather than
            // resetting it.
            startTranslationX = container.content.getTranslationX();
            startTranslationY = container.content.getTranslationY();
        }

        float dx = event.getX() - downX;
        float dy = event.getY() - downY;

        float scale = container.content.getScaleX();
        if (panning || scale > container.fitScale) {
            boolean wasPanning = panning;

            if (!wasPanning) {
                panning = Math.abs(dx) > container.touchSlop || Math.abs(dy) > container.touchSlop;
            }

            if (panning) {
                if (!wasPanning) {
                    // Just started panning
                    downX = event.getX();
                    downY = event.getY();
                } else {
                    x = dx;
                    y = dy;
                }

                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    panning = false;

                    // The farthest the image may shift each way is half of how much the scaled
                    // content exceeds the container. For example, 1000 px content at scale 2 in a
                    // 1080 px container gives (2000 − 1080) / 2 = 460. Content smaller than the
                    // container gets 0 and so returns to centre.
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
                } else {
                    float x1 = startTranslationX + x;
                    float y1 = startTranslationY + y;

                    float maxTransX = Math.max(0, (container.content.getWidth() * container.content.getScaleX() - container.getWidth()) / 2f);
                    float minTransX = -maxTransX;
                    float maxTransY = Math.max(0, (container.content.getHeight() * container.content.getScaleY() - container.getHeight()) / 2f);
                    float minTransY = -maxTransY;
                    // Past the limit only a fifth of the extra motion is applied, a rubber-band
                    // effect: x1 = 560 with a limit of 460 becomes 460 + 100 / 5 = 480.
                    if (x1 > maxTransX) {
                        x1 = maxTransX + (x1 - maxTransX) / 5;
                    } else if (x1 < minTransX) {
                        x1 = minTransX - (minTransX - x1) / 5;
                    }

                    if (y1 > maxTransY) {
                        y1 = maxTransY + (y1 - maxTransY) / 5;
                    } else if (y1 < minTransY) {
                        y1 = minTransY - (minTransY - y1) / 5;
                    }
                    container.content.setTranslationX(x1);
                    container.content.setTranslationY(y1);
                }
            }
        }



        // Reports whether a pan is in progress after this event.
        return panning;
    }
}
