/*
 * Captures the parent, the button view and the size when created, then reuses
 * FLButtonRunnable.expandTouchArea, so both kinds of button widen their hit area the same way.
 */
package flipboard.gui;

import android.view.View;
import android.view.ViewParent;

/**
 * Widens the touch area of the image button to at least expectedSize once it is laid out.
 */
class FLImageButton$1 implements Runnable {
    final FLImageButton button;
    final ViewParent parentView;
    final View view;
    final int expectedSize;

    FLImageButton$1(FLImageButton button, ViewParent parentView, View view, int expectedSize) {
        this.button = button;
        this.parentView = parentView;
        this.view = view;
        this.expectedSize = expectedSize;
    }

    @Override
    public void run() {
        FLButtonRunnable.expandTouchArea((View) parentView, view, expectedSize);
    }
}
