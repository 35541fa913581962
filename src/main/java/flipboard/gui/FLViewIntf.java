package flipboard.gui;

/**
 * A view that scrolls on its own and tells the activity when it starts or stops, so the activity
 * can hold back its own page scrolling meanwhile.
 */
public interface FLViewIntf {

    /**
     * whichScroll is the view's scroll state; 0 while the view itself is being scrolled.
     */
    void updateActivityScrollState(boolean isHorizontalScroll, int whichScroll);
}
