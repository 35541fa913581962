/*
 * Finishes a dismissal once its animation set ends: the overlay root is taken out of the content
 * view, and the dismiss listener, if one is set, is told.
 */
package flipboard.gui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class InlineFlipUIController$3 extends AnimatorListenerAdapter {
    final InlineFlipUIController controller;

    InlineFlipUIController$3(InlineFlipUIController controller) {
        this.controller = controller;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        controller.contentView.removeView(controller.rootView);
        if (controller.dismissListener != null) {
            controller.dismissListener.onDismiss();
        }
    }
}
