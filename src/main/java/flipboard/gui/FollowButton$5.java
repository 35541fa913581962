/*
 * Hide half of the follow button's crossfade. When the animation ends, the captured view becomes
 * invisible and stops taking clicks.
 */
package flipboard.gui;

import android.view.View;
import android.view.animation.Animation;

class FollowButton$5 implements Animation.AnimationListener {

    final FollowButton followButton;
    final View hideView;

    FollowButton$5(FollowButton button, View hideView) {
        followButton = button;
        this.hideView = hideView;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // INVISIBLE rather than GONE keeps the view's space, so the frame does not resize when the
        // two views swap.
        hideView.setVisibility(View.INVISIBLE);
        hideView.setClickable(false);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
