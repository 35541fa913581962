/*
 * Animator update listener created by animateTo for one flip. It holds the leaving page, the
 * arriving page and the direction captured at the start, and passes each animated progress value
 * to renderFrame.
 */
package flipboard.gui.flipping;

import android.animation.ValueAnimator;

/**
 * Draws each frame of a flip animation.
 */
class FlipTransitionBase$2 implements ValueAnimator.AnimatorUpdateListener {
    final FlipTransitionBase flipper;
    final FlippingContainer from;
    final FlippingContainer to;
    final FlipTransitionBase$Direction direction;

    FlipTransitionBase$2(FlipTransitionBase flipper, FlippingContainer from, FlippingContainer to,
                         FlipTransitionBase$Direction direction) {
        this.flipper = flipper;
        this.from = from;
        this.to = to;
        this.direction = direction;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator is built with ofFloat, so the animated value is a Float.
        flipper.renderFrame(from, to, direction, (Float) animation.getAnimatedValue());
    }
}
