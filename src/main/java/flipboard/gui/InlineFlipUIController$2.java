/*
 * Runs the overlay's entry animation once, on the first pre-draw after layout, when view sizes are
 * known. It sizes the touch overlay that serves as the magazine grid's header, sets the column
 * count and loads the user's magazines into the grid. It then slides the header down, slides the
 * magazine panel up and fades the divider in. With a snapshot it also computes a scale and centre
 * offsets and stores them on the controller so dismiss can replay the motion in reverse. The
 * snapshot is then moved and scaled from the target item's bounds to its laid-out place.
 */
package flipboard.gui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;

import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.util.TouchDelegateView;

class InlineFlipUIController$2 implements ViewTreeObserver.OnPreDrawListener {
    final InlineFlipUIController controller;

    InlineFlipUIController$2(InlineFlipUIController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onPreDraw() {
        // Removing itself first keeps this from running again on every later frame.
        controller.rootView.getViewTreeObserver().removeOnPreDrawListener(this);

        controller.touchOverlay = new TouchDelegateView(controller.topView);
        controller.touchOverlay.setBackgroundColor(0xff000000);
        controller.touchOverlay.setAlpha(0f);
        // Height is the root height less the part of gridSpace the action bar does not cover; a
        // 1920 px root with an 800 px gridSpace and a 100 px bar gives 1220 px.
        controller.touchOverlay.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, controller.rootView.getHeight() - (controller.gridSpace.getHeight() - controller.gridActionBar.getHeight())));

        // Columns are the width divided by the column dimension, truncated: 1080 / 300 gives 3.
        controller.magazineGrid.setNumColumns((int) (controller.rootView.getWidth() / controller.activity.getResources().getDimension(R.dimen.magazine_grid_column_width)));
        controller.magazineGridComponent.setHeaderView(controller.touchOverlay);
        controller.magazineGridComponent.setMagazines(FlipboardManager.instance.user.getAllMagazines());


        AnimatorSet set = new AnimatorSet();
        ObjectAnimator backgroundAnimator = ObjectAnimator.ofInt(controller.background, "alpha", 0, controller.maxAlpha);
        if (controller.hasSnapshot()) {
            float snapshotRatio = controller.snapshot.getHeight() / (float) controller.snapshot.getWidth();
            float targetRatio = controller.targetRect.height() / (float) controller.targetRect.width();
            // Picks the larger of the two fit factors so the scaled snapshot covers the target: a
            // 1000x500 snapshot over a 400x300 target has ratios 0.5 < 0.75, so the scale is
            // 300/500 = 0.6, giving 600x300.
            if (snapshotRatio < targetRatio) {
                controller.snapshotScale = controller.targetRect.height() / (float) controller.snapshot.getHeight();
            } else {
                controller.snapshotScale = controller.targetRect.width() / (float) controller.snapshot.getWidth();
            }
            controller.snapshotCenterX = controller.snapshot.getLeft() + controller.snapshot.getWidth() / 2.0f;
            controller.snapshotCenterY = controller.snapshot.getTop() + controller.snapshot.getHeight() / 2.0f;

            controller.targetCenterX = controller.targetRect.left + controller.targetRect.width() / 2.0f;
            controller.targetCenterY = controller.targetRect.top + controller.targetRect.height() / 2.0f;


            set.playTogether(
                    ObjectAnimator.ofFloat(controller.snapshot, View.SCALE_X, controller.snapshotScale, 1f),
                    ObjectAnimator.ofFloat(controller.snapshot, View.SCALE_Y, controller.snapshotScale, 1f),
                    ObjectAnimator.ofFloat(controller.snapshot, View.TRANSLATION_X, controller.targetCenterX - controller.snapshotCenterX, 0f),
                    ObjectAnimator.ofFloat(controller.snapshot, View.TRANSLATION_Y, controller.targetCenterY - controller.snapshotCenterY, 0f),
                    ObjectAnimator.ofFloat(controller.header, View.TRANSLATION_Y, -controller.header.getHeight(), 0),
                    ObjectAnimator.ofFloat(controller.magazineUiWrapper, View.TRANSLATION_Y, controller.gridSpace.getHeight(), 0),
                    ObjectAnimator.ofFloat(controller.headerDivider, View.ALPHA, 0, 1));
        } else {
            set.playTogether(
                    ObjectAnimator.ofFloat(controller.header, View.TRANSLATION_Y, -controller.header.getHeight(), 0),
                    ObjectAnimator.ofFloat(controller.magazineUiWrapper, View.TRANSLATION_Y, controller.gridSpace.getHeight(), 0),
                    ObjectAnimator.ofFloat(controller.headerDivider, View.ALPHA, 0, 1));
        }

        // The background fades in to maxAlpha over 75 ms while the views move for 300 ms with a
        // slight overshoot.
        set.setDuration(300);
        backgroundAnimator.setDuration(75);
        set.setInterpolator(new OvershootInterpolator(0.8f));

        set.start();
        backgroundAnimator.start();

        return true;
    }
}
