/*
 * Base for view groups whose children always carry MarginLayoutParams, with static helpers that
 * measure and stack children vertically with their margins. A subclass measures with
 * measureChildWithMargins and sums the used height with getTotalChildHeight. It then places
 * children downward with layoutChildFromTop or layoutChild, or upward with layoutChildFromBottom.
 * Each helper returns the height it consumed so the caller can move its cursor. Null and GONE
 * children are skipped throughout and count as zero height.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Helper class to deal with margins.
 */
public abstract class FLViewGroup extends ViewGroup {
    public FLViewGroup(Context context) {
        super(context);
    }

    public FLViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FLViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Any other params type is replaced through generateLayoutParams, which keeps the casts in
        // the static helpers valid for this group's children.
        return p instanceof MarginLayoutParams;
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
        return new MarginLayoutParams(params);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Children added without params fill the parent in both directions.
        return new MarginLayoutParams(MarginLayoutParams.MATCH_PARENT, MarginLayoutParams.MATCH_PARENT);
    }

    @Override
    public void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        // Null and GONE children are not measured, matching the helpers below, which give them no
        // space.
        if (child != null && child.getVisibility() != GONE) {
            super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
        }
    }

    /**
     * Sums margins plus measured height of each visible child. Two children of height 100 with
     * margins 8 and 4, plus one GONE child, give 112 + 112 + 0 = 224.
     */
    public static int getTotalChildHeight(View... children) {
        int height = 0;
        for (View child : children) {
            int childHeight = 0;
            if (child != null && child.getVisibility() != GONE) {
                // The cast assumes MarginLayoutParams, which holds for children of an FLViewGroup.
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                childHeight = lp.topMargin + child.getMeasuredHeight() + lp.bottomMargin;
            }
            height += childHeight;
        }
        return height;
    }

    /**
     * Places the child with its top margin below top and its horizontal position from the gravity.
     * The returned height, margins included, lets the caller advance top for the next child.
     */
    public static int layoutChildFromTop(View child, int top, int parentLeft, int parentRight, int childGravity) {
        int childHeight = 0;
        if (child != null && child.getVisibility() != GONE) {
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            final int width = child.getMeasuredWidth();
            final int height = child.getMeasuredHeight();

            final int childLeft = computeHorizontalPosition(lp, width, parentLeft, parentRight, childGravity);
            final int childTop = top + lp.topMargin;
            child.layout(childLeft, childTop, childLeft + width, childTop + height);

            // Both margins are counted even though only the top one offsets the child, so the next
            // child starts below the bottom margin.
            childHeight = lp.topMargin + height + lp.bottomMargin;
        }
        return childHeight;
    }

    /**
     * Lays out the child with its top margin below top, centred between parentLeft and
     * parentRight; returns the height used including margins, 0 for null or GONE.
     */
    public static int layoutChild(View child, int top, int parentLeft, int parentRight) {
        return layoutChildFromTop(child, top, parentLeft, parentRight, Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Mirror of layoutChildFromTop: the child's bottom sits one bottom margin above bottom, always
     * centred horizontally. The returned height lets the caller move bottom upward.
     */
    public static int layoutChildFromBottom(View child, int bottom, int parentLeft, int parentRight) {
        int childHeight = 0;
        if (child != null && child.getVisibility() != GONE) {
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            final int width = child.getMeasuredWidth();
            final int height = child.getMeasuredHeight();
            int childGravity = Gravity.CENTER_HORIZONTAL;

            final int childLeft = computeHorizontalPosition(lp, width, parentLeft, parentRight, childGravity);
            final int childBottom = bottom - lp.bottomMargin;
            child.layout(childLeft, childBottom - height, childLeft + width, childBottom);

            childHeight = lp.topMargin + height + lp.bottomMargin;
        }
        return childHeight;
    }

    private static int computeHorizontalPosition(MarginLayoutParams params, int width, int parentLeft, int parentRight, int gravity) {
        // Masking drops the vertical bits, so a gravity such as LEFT|TOP still matches LEFT.
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                return parentLeft + params.leftMargin;
            case Gravity.RIGHT:
                return parentRight - params.rightMargin - width;
            default:
                // Centres in the space left after both margins. For parentLeft 0, parentRight
                // 1000, margins 20 and 40 and width 300: (1000-20-300-40)/2 + 20 = 340, leaving a
                // 320 gap each side beyond the margins.
                return parentLeft + ((parentRight - parentLeft - params.leftMargin - width - params.rightMargin) / 2) + params.leftMargin;
        }
    }
}
