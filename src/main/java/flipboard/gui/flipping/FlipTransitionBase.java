/*
 * Keeps a list of FlippingContainer pages stacked in the same bounds and shows only the current
 * one, turning between pages with an animation started by flipTo or by a drag. A flip starts in
 * beginFlip, which raises runningFlips and records the direction and target. animateTo then runs a
 * ValueAnimator: FlipTransitionBase$2 feeds each value to renderFrame, and FlipTransitionBase$3
 * calls onFlipAnimationEnd exactly once, lowering the count. While any flip runs, showCurrentOnly
 * leaves the pages alone and new flips are refused. Subclasses hear each stage through the four
 * abstract callbacks.
 */
package flipboard.gui.flipping;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through a list of page views one at a time: a drag along the flip axis (vertical on phones,
 * horizontal on tablets) or a call to flipTo turns the current page over to the next or previous one.
 */
public abstract class FlipTransitionBase extends ViewGroup {
    /**
     * Duration of a whole flip from 0 to 1; shorter partial runs are scaled from it.
     */
    static final long FLIP_DURATION_MS = 300;
    /**
     * Pages in order; currentViewIndex and dragTarget are indices into this list.
     */
    final List<FlippingContainer> flippableViews = new ArrayList<>();
    /**
     * True makes drags use the y axis and pages turn about x; false uses the x axis and turns
     * about y.
     */
    final boolean vertical;
    /**
     * Index of the shown page; during a completing animation it already names the arriving page.
     */
    int currentViewIndex;
    /**
     * Flips begun but not yet ended. beginFlip raises it, and onFlipAnimationEnd lowers it but
     * never below zero.
     */
    private int runningFlips;
    /**
     * Counts completed flips only; flips that settle back to their start are not counted.
     */
    public int flipCounter;
    private final FlipTransitionBase$Renderer renderer;
    private final int touchSlop;
    /**
     * Four times the platform's minimum fling speed, in pixels per second, so only a brisk swipe
     * completes a short drag.
     */
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private float downPosition;
    private boolean dragging;
    /**
     * Set once a drag has begun a flip; a drag that crosses the slop while another flip is running
     * stays unstarted and is ignored.
     */
    private boolean dragStarted;
    private FlipTransitionBase$Direction dragDirection;
    /**
     * Page the flip goes to, or -1 when no flip is set up. During a drag it may be out of range,
     * which marks a pull past the first or last page.
     */
    private int dragTarget = -1;
    /**
     * Last drawn progress of the flip, from 0 to 1, used as the starting point of the settling
     * animation.
     */
    private float dragProgress;
    /**
     * Drag progress before the 0.1 cap that applies when there is no target; it is used to
     * recognise a deliberate pull past the last page.
     */
    private float dragDistance;
    /**
     * The running flip animation, or null; cancelling it ends the flip through
     * FlipTransitionBase$3.
     */
    private ValueAnimator animator;

    public FlipTransitionBase(Context context, boolean vertical) {
        super(context);
        this.vertical = vertical;
        renderer = new FlipTransitionBase$Renderer(this);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
    }

    protected abstract void onFlipWillComplete(FlipTransitionBase$Direction direction);

    protected abstract void onFlipFinished(FlipTransitionBase$Direction direction);

    protected abstract void onFlipsIdle();

    protected abstract void onFlipPastLastPage();

    public FlipTransitionBase$Renderer getRenderer() {
        return renderer;
    }

    public int getRunningFlips() {
        return runningFlips;
    }

    public boolean isFlipping() {
        return runningFlips > 0;
    }

    public int getCurrentViewIndex() {
        return currentViewIndex;
    }

    public View getCurrentView() {
        return currentViewIndex >= 0 && currentViewIndex < flippableViews.size()
                ? flippableViews.get(currentViewIndex).getChild() : null;
    }

    public List<FlippingContainer> getFlippableViews() {
        return flippableViews;
    }

    public void setCurrentViewIndex(int index) {
        // Cancelling ends the running flip at once, so runningFlips drops and the showCurrentOnly
        // call below is not skipped.
        if (animator != null) {
            animator.cancel();
        }
        // Clamped into the list; with no pages this gives 0, and currentContainer then returns
        // null.
        currentViewIndex = Math.max(0, Math.min(index, flippableViews.size() - 1));
        showCurrentOnly();
    }

    /**
     * Flips to the given index: a page further than the next one is jumped to its neighbour first,
     * and the last turn is animated. Returns false when no flip starts.
     */
    public boolean flipTo(int index) {
        // Only one flip runs at a time, and an index that is out of range or already current
        // starts nothing.
        if (index < 0 || index >= flippableViews.size() || index == currentViewIndex || runningFlips > 0) {
            return false;
        }
        FlipTransitionBase$Direction direction = index > currentViewIndex
                ? FlipTransitionBase$Direction.NEXT : FlipTransitionBase$Direction.PREVIOUS;
        // Example: from 2 to 5 the flipper jumps to 4 without animation, then turns 4 to 5; from 2
        // to 3 the neighbour is already 2, so nothing jumps.
        int neighbour = index > currentViewIndex ? index - 1 : index + 1;
        if (neighbour != currentViewIndex) {
            currentViewIndex = neighbour;
            showCurrentOnly();
        }
        beginFlip(direction, index);
        animateTo(0f, 1f);
        return true;
    }

    public boolean flipToNext() {
        return flipTo(currentViewIndex + 1);
    }

    public boolean flipToPrevious() {
        return flipTo(currentViewIndex - 1);
    }

    public void flipToStart() {
        // When no flip starts (already at 0, an empty list, or a flip running), the index is set
        // directly, which also cancels a running flip.
        if (!flipTo(0)) {
            setCurrentViewIndex(0);
        }
    }

    public int flipToEnd() {
        int last = flippableViews.size() - 1;
        if (!flipTo(last)) {
            setCurrentViewIndex(last);
        }
        // With no pages last is -1, so 0 is returned.
        return Math.max(last, 0);
    }

    /**
     * Turns back to the current page after a drag past the last page.
     */
    public void bounceBack() {
        // Skipped while a flip animation runs, so the tilt does not fight the turn.
        if (animator != null && animator.isRunning()) {
            return;
        }
        FlippingContainer current = currentContainer();
        if (current != null) {
            // The page is tilted 12 degrees, with opposite signs on the two axes, then rotated
            // back to flat over the flip duration.
            float offset = (vertical ? -1 : 1) * 12f;
            if (vertical) {
                current.setRotationX(offset);
                current.animate().rotationX(0f).setDuration(FLIP_DURATION_MS).start();
            } else {
                current.setRotationY(offset);
                current.animate().rotationY(0f).setDuration(FLIP_DURATION_MS).start();
            }
        }
    }

    public void refreshPages() {
        showCurrentOnly();
        requestLayout();
        invalidate();
    }

    public void refreshPages(int delayMs) {
        if (delayMs <= 0) {
            refreshPages();
        } else {
            postDelayed(new FlipTransitionBase$1(this), delayMs);
        }
    }

    FlippingContainer currentContainer() {
        return currentViewIndex >= 0 && currentViewIndex < flippableViews.size()
                ? flippableViews.get(currentViewIndex) : null;
    }

    void showCurrentOnly() {
        // During a flip the renderer owns the rotation and visibility of the pages;
        // onFlipAnimationEnd calls this again once the last flip ends.
        if (runningFlips > 0) {
            return;
        }
        for (int i = 0; i < flippableViews.size(); i++) {
            FlippingContainer container = flippableViews.get(i);
            // Clears any leftover rotation so each page starts flat the next time it is shown.
            renderer.reset(container);
            container.visible = i == currentViewIndex;
            container.updateState();
        }
    }

    private void beginFlip(FlipTransitionBase$Direction direction, int target) {
        // Must be balanced by exactly one onFlipAnimationEnd, which the animator's end listener
        // provides.
        runningFlips++;
        dragDirection = direction;
        dragTarget = target;
        dragProgress = 0f;
        dragDistance = 0f;
    }

    private void animateTo(float from, float to) {
        // Taken before currentViewIndex moves, so the leaving page stays the from page of every
        // frame.
        FlippingContainer fromContainer = currentContainer();
        FlippingContainer toContainer = dragTarget >= 0 && dragTarget < flippableViews.size()
                ? flippableViews.get(dragTarget) : null;
        FlipTransitionBase$Direction direction = dragDirection;
        int target = dragTarget;
        // A completing flip commits the new index before the animation, so getCurrentViewIndex and
        // onFlipWillComplete already see the arriving page.
        if (to >= 1f && toContainer != null) {
            currentViewIndex = target;
            onFlipWillComplete(direction);
        }
        ValueAnimator flip = ValueAnimator.ofFloat(from, to);
        // Example: settling from 0.6 to 1 lasts 300 × 0.4 + 1 = 121 ms; the added millisecond
        // keeps the duration above zero when from equals to.
        flip.setDuration((long) (FLIP_DURATION_MS * Math.abs(to - from)) + 1);
        flip.setInterpolator(new DecelerateInterpolator());
        flip.addUpdateListener(new FlipTransitionBase$2(this, fromContainer, toContainer, direction));
        // The flip completes only when it heads to 1 with a real target; a return to 0, or a pull
        // past the end, ends without a page change.
        flip.addListener(new FlipTransitionBase$3(this, to >= 1f && toContainer != null, direction));
        animator = flip;
        flip.start();
    }

    void renderFrame(FlippingContainer from, FlippingContainer to, FlipTransitionBase$Direction direction, float progress) {
        dragProgress = progress;
        renderer.render(from, to, direction, progress);
    }

    /**
     * Ends a flip animation: a completed flip is counted and reported, and once no flip runs the
     * pages are reset and observers hear that the flipper is idle.
     */
    void onFlipAnimationEnd(boolean completed, FlipTransitionBase$Direction direction) {
        // Cleared first, so nothing points at the finished animation or its target when the
        // callbacks run.
        animator = null;
        dragTarget = -1;
        if (completed) {
            flipCounter++;
            onFlipFinished(direction);
        }
        runningFlips = Math.max(0, runningFlips - 1);
        // Only the end of the last running flip resets the pages and reports idle.
        if (runningFlips == 0) {
            showCurrentOnly();
            onFlipsIdle();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The down event is never intercepted, so children still receive taps; a move past
                // the touch slop along the flip axis takes over the gesture.
                downPosition = position(event);
                dragging = false;
                dragStarted = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(position(event) - downPosition) > touchSlop) {
                    dragging = true;
                    // Reset to the slop point so the flip's progress counts from there, not from
                    // the first touch.
                    downPosition = position(event);
                }
                return dragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Obtained lazily for each gesture and recycled on up or cancel.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        // Progress is measured against the view's length along the flip axis.
        float size = vertical ? getHeight() : getWidth();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downPosition = position(event);
                dragging = false;
                dragStarted = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float delta = position(event) - downPosition;
                if (!dragging && Math.abs(delta) > touchSlop) {
                    dragging = true;
                    downPosition = position(event);
                    // Crossing the slop moves nothing by itself; the flip starts on the next move.
                    delta = 0f;
                }
                if (dragging && !dragStarted && delta != 0f) {
                    // Dragging towards lower coordinates, up or left, goes to the next page.
                    FlipTransitionBase$Direction direction = delta < 0
                            ? FlipTransitionBase$Direction.NEXT : FlipTransitionBase$Direction.PREVIOUS;
                    int target = currentViewIndex + (direction == FlipTransitionBase$Direction.NEXT ? 1 : -1);
                    // While an earlier flip is still animating, the drag begins no flip and is
                    // ignored until up.
                    if (runningFlips == 0) {
                        beginFlip(direction, target);
                        dragStarted = true;
                    }
                }
                if (dragStarted && size > 0) {
                    // Example: with a height of 1000 and a drag of -300, progress is 0.3; a drag
                    // beyond 1000 stays at 1.
                    float progress = Math.min(1f, Math.abs(delta) / size);
                    // The direction is fixed when the flip begins; dragging back past the start
                    // point holds the flip at 0 rather than reversing it.
                    if ((delta < 0) != (dragDirection == FlipTransitionBase$Direction.NEXT)) {
                        progress = 0f;
                    }
                    dragDistance = progress;
                    if (dragTarget < 0 || dragTarget >= flippableViews.size()) {
                        // With no page in that direction, the current page only tilts, by at most
                        // 0.1 of a flip.
                        progress = Math.min(progress, 0.1f);
                    }
                    dragProgress = progress;
                    FlippingContainer to = dragTarget >= 0 && dragTarget < flippableViews.size()
                            ? flippableViews.get(dragTarget) : null;
                    renderer.render(currentContainer(), to, dragDirection, progress);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = vertical ? velocityTracker.getYVelocity() : velocityTracker.getXVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (dragStarted) {
                    dragStarted = false;
                    dragging = false;
                    // A fling counts only if it moves toward the target: negative velocity for
                    // NEXT, positive for PREVIOUS.
                    boolean towardsTarget = dragDirection == FlipTransitionBase$Direction.NEXT ? velocity < 0 : velocity > 0;
                    // A cancel never completes a flip. An up completes it when past halfway, or
                    // when a fling faster than minFlingVelocity heads the same way after some
                    // progress; for example, progress 0.3 with a fast fling toward the target
                    // completes.
                    boolean complete = event.getActionMasked() == MotionEvent.ACTION_UP
                            && (dragProgress > 0.5f || (towardsTarget && Math.abs(velocity) > minFlingVelocity && dragProgress > 0f));
                    boolean hasTarget = dragTarget >= 0 && dragTarget < flippableViews.size();
                    // A pull past the last page by more than a quarter of the view settles back
                    // and reports onFlipPastLastPage, while a shorter pull just settles back.
                    // dragDistance is tested because dragProgress is capped at 0.1 here.
                    if (!hasTarget && dragDirection == FlipTransitionBase$Direction.NEXT
                            && event.getActionMasked() == MotionEvent.ACTION_UP && dragDistance > 0.25f) {
                        animateTo(dragProgress, 0f);
                        onFlipPastLastPage();
                    } else {
                        // Either settles forward to 1 or back to 0; both paths end the flip begun
                        // by the drag.
                        animateTo(dragProgress, complete && hasTarget ? 1f : 0f);
                    }
                } else if (!dragging && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // A touch that never crossed the slop counts as a tap on the flipper.
                    performClick();
                }
                dragging = false;
                return true;
            }
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private float position(MotionEvent event) {
        return vertical ? event.getY() : event.getX();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Every child gets exactly the flipper's size, so all pages share the same bounds.
        int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            // All pages sit at the origin, one on top of another; which one shows depends on the
            // containers' visible state.
            getChildAt(i).layout(0, 0, r - l, b - t);
        }
    }
}
