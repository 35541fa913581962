/*
 * Show half of the follow button's crossfade. When the animation ends, the captured view becomes
 * visible and takes clicks again, so the visible view is the one that responds to taps.
 */
package flipboard.gui;

import android.view.View;
import android.view.animation.Animation;

class FollowButton$6 implements Animation.AnimationListener {

    final FollowButton followButton;
    final View showView;

    FollowButton$6(FollowButton button, View showView) {
        followButton = button;
        this.showView = showView;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        showView.setVisibility(View.VISIBLE);
        showView.setClickable(true);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
