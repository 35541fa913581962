/*
 * Keeps the list of page containers that the base flipper animates, and keeps currentViewIndex
 * pointing at the same page as pages are added or removed. Each page is wrapped in a
 * FlippingContainer. That container goes into flippableViews and into the view hierarchy at the
 * same index, so the two orders must stay in step. The flip hooks inherited from the base class
 * are passed on to registered observers as Message values. HopTask reaches a far page by repeated
 * single flips.
 */
package flipboard.gui.flipping;

import android.content.Context;
import android.view.View;

import flipboard.util.Observer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The page flipper: pages are added, inserted, replaced and removed by index, and observers hear
 * about each flip.
 */
public class FlipTransitionViews extends FlipTransitionBase {
    /**
     * The argument sent with each message is the flip direction for the two flip messages, null
     * for FLIPS_IDLE and always NEXT for FLIP_NEXT_TO_LOAD_MORE.
     */
    public enum Message {
        FLIP_WILL_COMPLETE,
        FLIP_FINISHED,
        FLIPS_IDLE,
        FLIP_NEXT_TO_LOAD_MORE
    }

    /**
     * Flips one page at a time towards a target page until it is reached or cancelled.
     */
    public class HopTask implements Runnable {
        final int targetIndex;
        private boolean cancelled;

        public HopTask(int targetIndex) {
            this.targetIndex = targetIndex;
        }

        public void cancel() {
            cancelled = true;
            // Removing the callbacks drops a run that is already queued. The flag covers a run
            // that is in progress.
            removeCallbacks(this);
        }

        @Override
        public void run() {
            // Returning without reposting ends the chain of hops.
            if (cancelled || targetIndex == currentViewIndex) {
                return;
            }
            // A new flip starts only when none is running; otherwise this tick just waits, so hops
            // never overlap.
            if (getRunningFlips() == 0) {
                flipTo(targetIndex > currentViewIndex ? currentViewIndex + 1 : currentViewIndex - 1);
            }
            // Reposts a little later than one flip lasts, so each tick usually finds the last flip
            // done. Example: going from page 2 to page 5 takes three flips, one per tick.
            postDelayed(this, FLIP_DURATION_MS + 50);
        }
    }

    /**
     * Copy-on-write, so an observer can add or remove observers from inside notify without
     * breaking the loop in notifyObservers.
     */
    private final List<Observer<FlipTransitionViews, Message, Object>> observers = new CopyOnWriteArrayList<>();

    public FlipTransitionViews(Context context, boolean vertical) {
        super(context, vertical);
    }

    public void addObserver(Observer observer) {
        observers.add(observer);
    }

    public void removeObserver(Observer observer) {
        observers.remove(observer);
    }

    protected void notifyObservers(Message message, Object arg) {
        for (Observer<FlipTransitionViews, Message, Object> observer : observers) {
            observer.notify(this, message, arg);
        }
    }

    @Override
    protected void onFlipWillComplete(FlipTransitionBase$Direction direction) {
        notifyObservers(Message.FLIP_WILL_COMPLETE, direction);
    }

    @Override
    protected void onFlipFinished(FlipTransitionBase$Direction direction) {
        notifyObservers(Message.FLIP_FINISHED, direction);
    }

    @Override
    protected void onFlipsIdle() {
        notifyObservers(Message.FLIPS_IDLE, null);
    }

    @Override
    protected void onFlipPastLastPage() {
        notifyObservers(Message.FLIP_NEXT_TO_LOAD_MORE, FlipTransitionBase$Direction.NEXT);
    }

    public int getNumberOfPages() {
        return flippableViews.size();
    }

    /**
     * Adds a page at the index, or at the end for -1. The page shown stays the same page, so its
     * index moves up when a page goes in before it.
     */
    public void addPage(int index, View page) {
        FlippingContainer container = new FlippingContainer(getContext(), page);
        boolean wasEmpty = flippableViews.isEmpty();
        // Any index outside 0..size, including -1, appends.
        if (index < 0 || index > flippableViews.size()) {
            index = flippableViews.size();
        }
        flippableViews.add(index, container);
        addView(container, index);
        // The first page added becomes the current one.
        if (wasEmpty) {
            currentViewIndex = 0;
        } else if (index <= currentViewIndex) {
            currentViewIndex++;
        }
        // After the shift above, a page added to a non-empty flipper never equals
        // currentViewIndex, so only the very first page starts visible.
        container.visible = index == currentViewIndex;
        container.updateState();
    }

    public void removePage(int index) {
        // Out-of-range indexes are ignored.
        if (index < 0 || index >= flippableViews.size()) {
            return;
        }
        FlippingContainer container = flippableViews.remove(index);
        // Detaches the page view first, so the view can be given to another parent later.
        container.setChild(null);
        removeView(container);
        // Steps back when a page before the current one went, so the same page stays current, or
        // when the current page was the last one. Example: current 3 of 4 pages; removing index 3
        // or index 1 leaves current 2. It never goes below 0.
        if (index < currentViewIndex || currentViewIndex >= flippableViews.size()) {
            currentViewIndex = Math.max(0, currentViewIndex - 1);
        }
        showCurrentOnly();
    }

    /**
     * Matches the view by identity against each container's child and removes only the first
     * match. An unknown view is ignored.
     */
    public void removePage(View page) {
        for (int i = 0; i < flippableViews.size(); i++) {
            if (flippableViews.get(i).getChild() == page) {
                removePage(i);
                return;
            }
        }
    }

    public View getPageView(int index) {
        // Null for an out-of-range index.
        return index >= 0 && index < flippableViews.size() ? flippableViews.get(index).getChild() : null;
    }

    /**
     * Puts the page in place of the first page, or adds it when there is none.
     */
    public void replaceFirstPage(View page) {
        if (flippableViews.isEmpty()) {
            addPage(0, page);
        } else {
            // Swaps the view inside the existing container, so the indexes and the current page
            // are unchanged.
            flippableViews.get(0).setChild(page);
            refreshPages();
        }
    }
}
