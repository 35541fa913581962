/*
 * Keeps a stack of child views where the last child is the top; pushView and popView leave the top
 * child displayed.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewFlipper;

/**
 * ViewFlipper used as a stack: pushView shows a new child on top, popView goes back to the one
 * below and removes the top one.
 */
public class FLViewFlipper extends ViewFlipper {

    public FLViewFlipper(Context context) {
        super(context);
    }

    public FLViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void pushView(View view) {
        addView(view);
        // Shows the newly added last child at once.
        setDisplayedChild(getChildCount() - 1);
    }

    /**
     * Shows the previous child and drops the one that was on top; nothing happens at the root.
     */
    public void popView() {
        int count = getChildCount();
        if (count <= 1) {
            return;
        }
        View top = getChildAt(count - 1);
        // Switches first so the child removed next is no longer the displayed one.
        setDisplayedChild(count - 2);
        removeView(top);
    }

    public boolean isAtRoot() {
        return getDisplayedChild() == 0;
    }
}
