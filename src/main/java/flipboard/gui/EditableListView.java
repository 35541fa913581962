/*
 * Lets the user reorder rows by dragging while in editing mode. A touch that starts in the
 * rightmost tenth of the list copies the row's drawing cache into a half-transparent ImageView
 * added to the WindowManager; each move repositions that image, and release removes it and reports
 * the start and drop positions to a DragListener. When the finger passes the top or bottom bound,
 * a ScrollUpTask or ScrollDownTask is scheduled every 20 ms. Their runnables read dragView and
 * touchOffsetY, hold the image at the bound and scroll 30 pixels per step until the list end.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import flipboard.model.ContentDrawerListItem;
import flipboard.service.FlCrashListener;
import flipboard.service.FlipboardManager;

import java.util.TimerTask;

import net.hockeyapp.android.ExceptionHandler;

public class EditableListView extends ListView {
    public boolean editing;
    /**
     * Adapter position picked up on touch-down, or INVALID_POSITION when no row was hit.
     */
    int dragPosition;
    int dropPosition;
    /**
     * The finger's distance below the picked row's top, kept constant while the image moves.
     */
    int touchOffsetY;
    /**
     * Screen y minus list y, added to turn list coordinates into window coordinates.
     */
    int rawTouchOffset;
    ImageView dragView;
    View dragItemView;
    /**
     * Set when a gesture starts in the drag zone; while false, touches scroll the list as usual.
     */
    boolean dragActive;
    DragListener dragListener;

    public int dragGravity = Gravity.TOP | Gravity.RIGHT;

    public EditableListView(Context context) {
        super(context);
        setVerticalFadingEdgeEnabled(false);
    }

    public EditableListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setVerticalFadingEdgeEnabled(false);
    }

    public EditableListView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        setVerticalFadingEdgeEnabled(false);
    }

    /**
     * The adapter must be an EditableAdapter or the cast fails; an unchanged value returns before
     * any reset.
     */
    public void setEditing(boolean edit) {
        if (edit == editing) {
            return;
        }
        editing = edit;
        ((EditableAdapter)getAdapter()).setEditing(edit);
        // Runs before dragPosition is zeroed, since it reports the item at that position to
        // onDragEnded.
        stopDrag();
        dragPosition = dropPosition = 0;
        touchOffsetY = rawTouchOffset = 0;
        cancelScroll();
        dragView = null;
        dragActive = false;

        invalidateViews();
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    /**
     * Told when a row is picked up, moved to another position and let go; a listener overrides
     * the events it needs.
     */
    public abstract static class DragListener {
        public void onDragStarted(Object item) {
        }

        public void onItemMoved(int fromPosition, int toPosition) {
        }

        public void onDragEnded(Object item) {
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachCount++;
    }

    int attachCount = 0;
    int detachCount = 0;
    @Override
    protected void onDetachedFromWindow() {
        detachCount++;
        try {
            super.onDetachedFromWindow();
        } catch (IllegalArgumentException e) {
            // report the failure together with the attach/detach counts instead of crashing
            ExceptionHandler.saveException(new IllegalArgumentException("java.lang.IllegalArgumentException: The observer is null. (caught)"), new FlCrashListener() {
                @Override
                public String getDescription() {
                    // Appends this view's resource name and both counts to the base description.
                    StringBuilder builder = new StringBuilder(super.getDescription());
                    builder.append("\n\n");
                    builder.append("view_id = ").append(EditableListView.this.getResources().getResourceName(EditableListView.this.getId())).append("\n\n");
                    builder.append("attachCount = ").append(attachCount).append("detachCount = ").append(detachCount).append("\n\n");
                    return builder.toString();
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!editing) {
            return super.onTouchEvent(ev);
        }

        int action = ev.getAction();
        int x = (int)ev.getX();
        int y = (int)ev.getY();

        // a drag only starts from the rightmost tenth of the list
        if (action == MotionEvent.ACTION_DOWN && x > getWidth() * 0.9) {
            // With a width of 400, a touch-down at x 370 (over 360) starts a drag; at x 350 the
            // list scrolls.
            dragActive = true;
        }
        if (!dragActive) {
            return super.onTouchEvent(ev);
        }

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            cancelScroll();
            dragPosition = pointToPosition(x, y);
            if (dragPosition != ListView.INVALID_POSITION) {
                Object o = getAdapter().getItem(dragPosition);
                // A ContentDrawerListItem whose canEdit is false can't be picked up; the drag is
                // dropped and later events of the gesture go to the list.
                if (o instanceof ContentDrawerListItem && !((ContentDrawerListItem) o).canEdit()) {
                    dragActive = false;
                    break;
                }
                View item = getChildAt(dragPosition - getFirstVisiblePosition());
                // Example: a touch at list y 250 on a row whose top is 200 gives touchOffsetY 50;
                // with raw y 430, rawTouchOffset is 180, so the image's window y is 250 - 50 + 180
                // = 380, level with the row.
                touchOffsetY = y - item.getTop();
                rawTouchOffset = (int)ev.getRawY() - y;
                int dragPosition = this.dragPosition;

                stopDrag();

                dragItemView = getChildAt(dragPosition - getFirstVisiblePosition());
                if (dragItemView != null) {
                    dragItemView.setDrawingCacheEnabled(true);

                    // with a listener, no floating view is shown for a position past the adapter's end
                    if (dragListener == null || dragPosition < getAdapter().getCount()) {
                        if (dragListener != null) {
                            dragListener.onDragStarted(getAdapter().getItem(dragPosition));
                        }

                        Bitmap b = dragItemView.getDrawingCache();
                        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                        params.gravity = dragGravity;
                        params.alpha = 0.5f;
                        params.x = 0;
                        params.y = y - touchOffsetY + rawTouchOffset;
                        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        params.width = WindowManager.LayoutParams.WRAP_CONTENT;

                        // Not focusable or touchable, so input keeps going to the list; the layout
                        // flags let the image sit at a raw screen y, even past the screen edges.
                        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                           | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                           | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                                           | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                                           | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

                        params.format = PixelFormat.TRANSLUCENT;
                        params.windowAnimations = 0;

                        Context context = getContext();
                        ImageView view = new ImageView(context);
                        view.setImageBitmap(b);

                        ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).addView(view, params);

                        dragView = view;
                    }
                }
                moveDragView(y);
            }
            break;

        case MotionEvent.ACTION_MOVE:
            if (dragView != null) {
                int minTopY = getMinTopY();
                int maxTopY = getMaxTopY();
                // Example: touchOffsetY 50 and a min top of -40 give a finger bound of 10; a
                // finger at y 5 holds the image's top at -40 and starts an up-scroll if the list
                // can move.
                if (minTopY + touchOffsetY > y) {
                    moveDragView(minTopY + touchOffsetY);
                    // The null check keeps one timer task at a time; it runs every 20 ms until
                    // cancelled.
                    if (scrollTask == null && canScrollUp()) {
                        scrollTask = new ScrollUpTask(this);
                        FlipboardManager.instance.timer.schedule(scrollTask, 0, 20);
                    }
                }
                else if (maxTopY + touchOffsetY < y) {
                    moveDragView(maxTopY + touchOffsetY);
                    if (scrollTask == null && canScrollDown()) {
                        scrollTask = new ScrollDownTask(this);
                        FlipboardManager.instance.timer.schedule(scrollTask, 0, 20);
                    }
                }
                else {
                    cancelScroll();
                    moveDragView(y);
                }
            }
            break;

        // Any action other than down and move, including up and cancel, ends the drag.
        default:
            cancelScroll();
            dragActive = false;
            stopDrag();
            dropPosition = pointToPosition(0, y); // y relative to list's top
            // A y between or outside rows maps to the first visible row when at or above the top
            // edge, and to the last visible row when at or below the bottom edge; otherwise no
            // move is reported.
            if (dropPosition == ListView.INVALID_POSITION && getChildCount() > 0) {
                if (y <= Math.max(getVisibleTop(), getChildAt(0).getTop())) {
                    dropPosition = getFirstVisiblePosition();
                } else if (y >= Math.min(getVisibleBottom(), getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()).getBottom())) {
                    dropPosition = getLastVisiblePosition();
                }
            }
            if (dragListener != null && dragPosition != INVALID_POSITION && dropPosition != INVALID_POSITION) {
                dragListener.onItemMoved(dragPosition, dropPosition);
            }
            break;
        }

        // Each event of an active drag is consumed, so the list doesn't scroll under it.
        return true;
    }

    final void moveDragView(int y) {
        if (dragView != null) {
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams)dragView.getLayoutParams();
            layoutParams.y = y - touchOffsetY + rawTouchOffset;
            ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(dragView, layoutParams);
        }
    }

    /**
     * Reports onDragEnded only while an image is shown and the position is in range; both
     * references are nulled, so a second call does nothing.
     */
    private void stopDrag() {
        if (dragView != null) {
            if (dragListener != null && dragPosition < getAdapter().getCount()) {
                dragListener.onDragEnded(getAdapter().getItem(dragPosition));
            }
            dragView.setVisibility(GONE);
            ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(dragView);
            dragView.setImageDrawable(null);
            dragView = null;
        }

        if (dragItemView != null) {
            dragItemView.destroyDrawingCache();
            dragItemView.setDrawingCacheEnabled(false);
            dragItemView = null;
        }
    }

    /**
     * True when rows above are hidden or the first row starts above the list top; needs at least
     * one child.
     */
    final boolean canScrollUp() {
        return getFirstVisiblePosition() != 0 || getVisibleTop() > getChildAt(0).getTop();
    }

    final boolean canScrollDown() {
        return getLastVisiblePosition() != getCount() - 1 || getVisibleBottom() < getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()).getBottom();
    }

    /**
     * At most one scheduled auto-scroll task; cancelScroll nulls it so the next bound crossing can
     * schedule another.
     */
    TimerTask scrollTask;
    final void cancelScroll() {
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
    }

    private int getVisibleTop() {
        return 0;
    }

    private int getVisibleBottom() {
        return getHeight();
    }

    /**
     * The image top may rise half its height above the list top, but no higher than the first
     * row's top while that row is shown: an image height of 80 gives -40, and a first row at 0
     * gives 0.
     */
    final int getMinTopY() {
        int y = getVisibleTop() - dragView.getHeight() / 2;
        return getFirstVisiblePosition() == 0 ? Math.max(y, getChildAt(0).getTop()) : y;
    }

    /**
     * Lowest top: half the image height above the list bottom, or the last row's top while that
     * row is shown; list height 600 and image 80 give 560, and a last row top of 520 gives 520.
     */
    final int getMaxTopY() {
        int y = getVisibleBottom() - dragView.getHeight() / 2;
        return getLastVisiblePosition() == getCount() - 1 ?
                Math.min(y, getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()).getTop()) : y;
    }
}
