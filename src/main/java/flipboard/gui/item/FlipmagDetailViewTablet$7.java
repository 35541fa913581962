/*
 * Hides a loading indicator. When the view is showing in its container, it starts the platform
 * fade-out animation on the indicator, then posts FlipmagDetailViewTablet$7$1 to run after that
 * animation's length.
 */
package flipboard.gui.item;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

class FlipmagDetailViewTablet$7 implements Runnable {
    final View view;
    final FlipmagDetailViewTablet tablet;

    FlipmagDetailViewTablet$7(FlipmagDetailViewTablet flipmagDetailViewTablet, View view) {
        this.tablet = flipmagDetailViewTablet;
        this.view = view;
    }

    @Override
    public void run() {
        // The delay stays 0 when the view is not visible, so the follow-up runs at once and no
        // animation is played.
        int fadeOutDuration = 0;
        if (this.tablet.isVisibleInContainer()) {
            Animation fadeOutAnimation = AnimationUtils.loadAnimation(this.tablet.getContext(), android.R.anim.fade_out);
            this.view.startAnimation(fadeOutAnimation);
            fadeOutDuration = (int) fadeOutAnimation.getDuration();
        }
        this.tablet.flipboardManager.postDelayed(fadeOutDuration, new FlipmagDetailViewTablet$7$1(this));
    }
}
