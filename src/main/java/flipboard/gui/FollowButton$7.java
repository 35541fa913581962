/*
 * Starts the hide and show animations of the follow button's crossfade together. The end listeners
 * attached to those animations apply the final visibility and clickability. The runnable is handed
 * to runOnMainThread by FollowButton.crossfadeIcons.
 */
package flipboard.gui;

import android.view.View;
import android.view.animation.AlphaAnimation;

class FollowButton$7 implements Runnable {

    final FollowButton followButton;
    final View hideView;
    final AlphaAnimation hideAnimation;
    final View showView;
    final AlphaAnimation showAnimation;

    FollowButton$7(FollowButton button, View hideView, AlphaAnimation hideAnimation, View showView, AlphaAnimation showAnimation) {
        followButton = button;
        this.hideView = hideView;
        this.hideAnimation = hideAnimation;
        this.showView = showView;
        this.showAnimation = showAnimation;
    }

    @Override
    public void run() {
        hideView.startAnimation(hideAnimation);
        showView.startAnimation(showAnimation);
    }
}
