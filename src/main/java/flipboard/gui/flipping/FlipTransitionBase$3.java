/*
 * End listener created by animateTo for one flip; it calls onFlipAnimationEnd once, telling it
 * whether the flip lands on the target page.
 */
package flipboard.gui.flipping;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Ends a flip once its animation ends or is cancelled, whichever comes first.
 */
class FlipTransitionBase$3 extends AnimatorListenerAdapter {
    final FlipTransitionBase flipper;
    final boolean completes;
    final FlipTransitionBase$Direction direction;
    /**
     * Android calls onAnimationEnd after onAnimationCancel, so this flag keeps a cancelled flip
     * from ending twice and lowering runningFlips twice.
     */
    private boolean done;

    FlipTransitionBase$3(FlipTransitionBase flipper, boolean completes, FlipTransitionBase$Direction direction) {
        this.flipper = flipper;
        this.completes = completes;
        this.direction = direction;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        finish();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        finish();
    }

    private void finish() {
        if (!done) {
            done = true;
            flipper.onFlipAnimationEnd(completes, direction);
        }
    }
}
