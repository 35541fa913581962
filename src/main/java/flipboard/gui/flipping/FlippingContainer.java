/*
 * Wraps a single page view so the flipper can move and show it, and sizes the child to exactly its
 * own bounds. The visible flag takes effect only when updateState is called.
 */
package flipboard.gui.flipping;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds one page of a FlipTransitionViews. Only the containers taking part in the current view or a
 * running flip are visible.
 */
public class FlippingContainer extends ViewGroup {
    public boolean visible;
    private View child;

    public FlippingContainer(Context context, View child) {
        super(context);
        setChild(child);
    }

    public View getChild() {
        return child;
    }

    /**
     * Takes the view from any previous parent first, since a view can have only one parent.
     * Passing null just empties the container.
     */
    public void setChild(View newChild) {
        if (child != null) {
            removeView(child);
        }
        child = newChild;
        if (newChild != null) {
            if (newChild.getParent() instanceof ViewGroup) {
                ((ViewGroup) newChild.getParent()).removeView(newChild);
            }
            addView(newChild);
        }
    }

    public void updateState() {
        // INVISIBLE rather than GONE, so hidden containers keep their size and place in layout.
        setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the full size offered whatever the spec mode, and forces the child to exactly that
        // size.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        if (child != null) {
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (child != null) {
            child.layout(0, 0, r - l, b - t);
        }
    }
}
