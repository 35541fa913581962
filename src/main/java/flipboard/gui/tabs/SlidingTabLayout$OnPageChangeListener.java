/*
 * Base for listeners handed to SlidingTabLayout. The layout updates itself and then passes every
 * pager event on to this listener, and it calls onTabClicked before switching pages. Every method
 * is empty, so a subclass overrides only what it needs.
 */
package flipboard.gui.tabs;

import android.support.v4.view.ViewPager;

/**
 * Listener of a SlidingTabLayout: the pager's page events plus taps on the tabs. lastState holds
 * what the subclass last stored, e.g. the page it saw selected.
 */
public abstract class SlidingTabLayout$OnPageChangeListener implements ViewPager.OnPageChangeListener {

    public int lastState;

    /**
     * A tab was tapped, also when its page is already shown.
     */
    public void onTabClicked(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
