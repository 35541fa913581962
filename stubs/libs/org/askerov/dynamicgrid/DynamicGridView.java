/*
 * Stand-in for askerov DynamicGrid (not served here): a GridView whose items can be dragged to
 * another position. a(position) picks up the cell at position (the caller does so on a long
 * press); moving the finger carries a picture of the cell and reorders the adapter's items as it
 * passes other cells; lifting the finger drops it and tells the drop listener. Only the members
 * flipboard.gui.FLDynamicGridView (+$2, $3) and MagazineGridComponent$1 use, under their names.
 */
package org.askerov.dynamicgrid;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class DynamicGridView extends GridView {
    /**
     * Whether the grid is in edit mode; set by the caller when it starts and ends a drag.
     */
    public boolean c;
    /**
     * Whether the cells wobble while in edit mode.
     */
    public boolean d;
    /**
     * Whether edit mode may be entered at all.
     */
    public boolean e = true;
    /**
     * The adapter whose items a drag reorders; null while the grid has none.
     */
    public BaseDynamicGridAdapter f;

    private OnDropListener dropListener;
    private OnDragListener dragListener;

    private boolean dragging;
    private int dragPosition = INVALID_POSITION;
    private float downX;
    private float downY;
    private BitmapDrawable hoverCell;
    private Rect hoverStartBounds;
    private final List<ObjectAnimator> wobbleAnimators = new ArrayList<ObjectAnimator>();

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface OnDropListener {
        /**
         * The dragged item has been dropped.
         */
        void a();
    }

    public interface OnDragListener {
        /**
         * A drag has started.
         */
        void a();
    }

    public void setOnDropListener(OnDropListener listener) {
        dropListener = listener;
    }

    public void setOnDragListener(OnDragListener listener) {
        dragListener = listener;
    }

    public void setWobbleInEditMode(boolean wobble) {
        d = wobble;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        f = adapter instanceof BaseDynamicGridAdapter ? (BaseDynamicGridAdapter) adapter : null;
    }

    /**
     * Whether this platform can animate the wobble.
     */
    public static boolean b() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Starts the wobble of the visible cells.
     */
    public void a() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float angle = i % 2 == 0 ? 2f : -2f;
            ObjectAnimator animator = ObjectAnimator.ofFloat(child, "rotation", -angle, angle);
            animator.setDuration(180);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.start();
            wobbleAnimators.add(animator);
        }
    }

    /**
     * Stops the wobble; resetRotation also turns the cells straight again.
     */
    public void a(boolean resetRotation) {
        for (ObjectAnimator animator : wobbleAnimators) {
            animator.cancel();
        }
        wobbleAnimators.clear();
        if (resetRotation) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setRotation(0);
            }
        }
    }

    /**
     * Picks up the cell at position to drag it.
     */
    public void a(int position) {
        View cell = getChildAt(position - getFirstVisiblePosition());
        if (cell == null) {
            return;
        }
        dragging = true;
        dragPosition = position;
        hoverStartBounds = new Rect(cell.getLeft(), cell.getTop(), cell.getRight(), cell.getBottom());
        if (cell.getWidth() > 0 && cell.getHeight() > 0) {
            Bitmap picture = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
            cell.draw(new Canvas(picture));
            hoverCell = new BitmapDrawable(getResources(), picture);
            hoverCell.setBounds(hoverStartBounds);
        }
        cell.setVisibility(View.INVISIBLE);
        if (dragListener != null) {
            dragListener.a();
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    moveDrag(event.getX(), event.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    endDrag();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Nothing scrolls here when the picture nears the top or bottom edge, whereas the library's
     * grid scrolls itself during a drag so an item can reach cells off screen.
     */
    private void moveDrag(float x, float y) {
        if (hoverCell != null) {
            Rect bounds = new Rect(hoverStartBounds);
            bounds.offset((int) (x - downX), (int) (y - downY));
            hoverCell.setBounds(bounds);
        }
        int target = pointToPosition((int) x, (int) y);
        if (f != null && target != INVALID_POSITION && target != dragPosition && f.a(target)) {
            // Cells jump to their new places here, while the library's grid animates them sliding
            // over after each reorder.
            f.a(dragPosition, target);
            dragPosition = target;
        }
        invalidate();
    }

    private void endDrag() {
        dragging = false;
        dragPosition = INVALID_POSITION;
        // The picture vanishes at once here, while the library's grid first animates it into the
        // cell where it is dropped.
        hoverCell = null;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(View.VISIBLE);
        }
        invalidate();
        if (dropListener != null) {
            dropListener.a();
        }
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        if (dragging) {
            // the cell now holding the dragged item stays hidden under its moving picture
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setVisibility(getFirstVisiblePosition() + i == dragPosition ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (hoverCell != null) {
            hoverCell.draw(canvas);
        }
    }
}
