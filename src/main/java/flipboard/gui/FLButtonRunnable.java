/*
 * Keeps the view and minimum size so that run can widen the touch area later; FLImageButton$1
 * reuses expandTouchArea for the same job.
 */
package flipboard.gui;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

/**
 * Widens the touch area of a small button to at least the given size, through a TouchDelegate
 * on its parent. Runs after layout, when the button's bounds are known.
 */
class FLButtonRunnable implements Runnable {
    final FLButton button;
    final View view;
    final int minSize;

    FLButtonRunnable(FLButton button, View view, int minSize) {
        this.button = button;
        this.view = view;
        this.minSize = minSize;
    }

    @Override
    public void run() {
        // A parent that is not a View, such as the window's root, can't take a TouchDelegate, so
        // nothing is done.
        if (view.getParent() instanceof View) {
            expandTouchArea((View) view.getParent(), view, minSize);
        }
    }

    static void expandTouchArea(View parent, View view, int minSize) {
        Rect rect = new Rect();
        view.getHitRect(rect);
        // The hit rect is in the parent's coordinates. The gap is split with the odd pixel going
        // right or down: minSize 48 and width 31 give 17, so left moves 8 and right moves 9.
        int extraWidth = minSize - rect.width();
        if (extraWidth > 0) {
            rect.left -= extraWidth / 2;
            rect.right += extraWidth - extraWidth / 2;
        }
        int extraHeight = minSize - rect.height();
        if (extraHeight > 0) {
            rect.top -= extraHeight / 2;
            rect.bottom += extraHeight - extraHeight / 2;
        }
        // A parent holds only one TouchDelegate, so this replaces any delegate set on it before.
        parent.setTouchDelegate(new TouchDelegate(rect, view));
    }
}
