/*
 * Turns FlippingContainer pages by rotation for FlipTransitionBase, which calls render on every
 * drag move and animation frame and calls reset when pages return to rest.
 */
package flipboard.gui.flipping;

import android.view.Choreographer;

/**
 * Draws the flip of the pages by turning the leaving page away and the arriving page in, and runs
 * tasks once the next frame is on screen.
 */
public class FlipTransitionBase$Renderer {
    final FlipTransitionBase flipper;

    FlipTransitionBase$Renderer(FlipTransitionBase flipper) {
        this.flipper = flipper;
    }

    /**
     * The invalidate requests a frame, and the callback posts the task once that frame comes, so
     * the task sees the new frame on screen.
     */
    public void runAfterFrame(final Runnable task) {
        flipper.invalidate();
        Choreographer.getInstance().postFrameCallback(new FlipTransitionBase$Renderer$1(this, task));
    }

    /**
     * Turns the two containers for a flip that is {@code progress} (0 to 1) of the way done: the
     * first half turns the leaving page to the edge, the second half brings the arriving page in.
     */
    void render(FlippingContainer from, FlippingContainer to, FlipTransitionBase$Direction direction, float progress) {
        float sign = direction == FlipTransitionBase$Direction.NEXT ? 1f : -1f;
        // A far camera, scaled by density, keeps the 3D turn from looking strongly distorted.
        float distance = 8000f * flipper.getResources().getDisplayMetrics().density;
        if (from != null) {
            from.setCameraDistance(distance);
            from.visible = progress < 0.5f;
            from.updateState();
            // Example for NEXT: at 0.25 the leaving page is at 45 degrees and the arriving page is
            // hidden; at 0.75 only the arriving page shows, at -45 degrees, and it reaches 0 at 1.
            setAngle(from, progress < 0.5f ? sign * 180f * progress : 0f);
        }
        if (to != null) {
            to.setCameraDistance(distance);
            to.visible = progress >= 0.5f;
            to.updateState();
            setAngle(to, progress >= 0.5f ? -sign * 180f * (1f - progress) : 0f);
        }
    }

    void reset(FlippingContainer container) {
        if (container != null) {
            setAngle(container, 0f);
        }
    }

    private void setAngle(FlippingContainer container, float angle) {
        // The flip axis follows the flipper's orientation: pages turn about x when vertical and
        // about y otherwise.
        if (flipper.vertical) {
            container.setRotationX(angle);
        } else {
            container.setRotationY(-angle);
        }
    }
}
