/*
 * Horizontal strip of tabs kept in step with a ViewPager. setViewPager builds the tabs from the
 * adapter and registers the layout as the pager's page listener; from then on, pager callbacks
 * recolor the selected tab, move the indicator and are then passed to the optional
 * SlidingTabLayout$OnPageChangeListener. onDraw reads only scrollPosition and scrollOffset, which
 * onPageScrolled writes and the idle state resets. selectedPosition drives the colors. The
 * listener is read on each event, so it can be set before or after setViewPager.
 */
package flipboard.gui.tabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import flipboard.gui.FLCameleonImageView;
import flipboard.gui.FLTextView;
import flipboard.gui.personal.TabPagerAdapter;

/**
 * Row of tabs over a ViewPager, one per page, with a bar under the selected tab that follows the
 * pager as it scrolls. Tapping a tab shows its page.
 */
public class SlidingTabLayout extends LinearLayout implements ViewPager.OnPageChangeListener {

    static final int SELECTED_COLOR = 0xffe12828;
    static final int NORMAL_COLOR = 0xff8c8c8c;

    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private ViewPager viewPager;
    private SlidingTabLayout$OnPageChangeListener listener;
    /**
     * Page the indicator starts from, and the fraction (0 to 1) of the way to the next page, as
     * last reported by the pager.
     */
    private int scrollPosition;
    private float scrollOffset;
    /**
     * The tab drawn in SELECTED_COLOR. It follows onPageSelected, not the scroll.
     */
    private int selectedPosition;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw by default; without this the indicator bar would never be
        // drawn.
        setWillNotDraw(false);
        // The bar is 3dp tall, converted to whole pixels for this screen's density, e.g. 9 px at a
        // density of 3.
        indicatorHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));
        indicatorPaint.setColor(SELECTED_COLOR);
    }

    public void setOnPageChangeListener(SlidingTabLayout$OnPageChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Builds one tab per page of the adapter (its icon over its title), shows the page at
     * position and follows the pager from then on.
     */
    public void setViewPager(int position, ViewPager viewPager, TabPagerAdapter adapter) {
        this.viewPager = viewPager;
        // Tabs from an earlier call are dropped, so calling again rebuilds the row instead of
        // appending to it.
        removeAllViews();
        Context context = getContext();
        // 6dp of padding above and below each tab's icon and title.
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics()));
        for (int i = 0; i < adapter.getCount(); i++) {
            // Copied into a final local so that each click listener keeps its own index.
            final int tabPosition = i;
            LinearLayout tab = new LinearLayout(context);
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, padding, 0, padding);
            FLCameleonImageView icon = new FLCameleonImageView(context);
            icon.setImageResource(adapter.getTabIconResId(i));
            tab.addView(icon);
            FLTextView title = new FLTextView(context);
            title.setText(adapter.getPageTitle(i));
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            title.setGravity(Gravity.CENTER);
            tab.addView(title);
            tab.setContentDescription(adapter.getPageTitle(i));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener hears of the tap before the page changes, even when the tapped
                    // page is already current.
                    if (listener != null) {
                        listener.onTabClicked(tabPosition);
                    }
                    SlidingTabLayout.this.viewPager.setCurrentItem(tabPosition);
                }
            });
            // Zero width with weight 1 gives every tab an equal share of the row.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Replaces any listener already set on the pager, so other code must use
        // setOnPageChangeListener to keep receiving page events.
        viewPager.setOnPageChangeListener(this);
        // Jumps without animation. The selection is then read back from the pager instead of taken
        // from the argument. It is set here directly because no onPageSelected arrives when the
        // pager is already on that page.
        viewPager.setCurrentItem(position, false);
        selectedPosition = viewPager.getCurrentItem();
        // The indicator starts exactly under the selected tab, with no offset.
        scrollPosition = selectedPosition;
        scrollOffset = 0;
        updateTabColors();
    }

    public View getTabView(int position) {
        return getChildAt(position);
    }

    /**
     * Recolors every tab: the selected tab's icon and title get SELECTED_COLOR and all others
     * NORMAL_COLOR. The selected state is also set, so state-dependent drawables follow.
     */
    private void updateTabColors() {
        for (int i = 0; i < getChildCount(); i++) {
            LinearLayout tab = (LinearLayout) getChildAt(i);
            int color = i == selectedPosition ? SELECTED_COLOR : NORMAL_COLOR;
            // Child 0 is the icon and child 1 the title, in the order setViewPager adds them;
            // these casts depend on that layout.
            FLCameleonImageView icon = (FLCameleonImageView) tab.getChildAt(0);
            icon.defaultColor = color;
            icon.hasDefaultColor = true;
            icon.setSelected(i == selectedPosition);
            ((FLTextView) tab.getChildAt(1)).setTextColor(color);
            tab.setSelected(i == selectedPosition);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Called repeatedly while the pager moves. E.g. position 1 with offset 0.25 means a
        // quarter of the way from page 1 to page 2, and invalidate redraws the bar there.
        scrollPosition = position;
        scrollOffset = positionOffset;
        invalidate();
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The colors switch as soon as a page is selected, even while the bar is still sliding.
        selectedPosition = position;
        updateTabColors();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // When scrolling stops, the bar snaps under the selected tab and any offset left from the
        // last onPageScrolled is cleared.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            scrollPosition = selectedPosition;
            scrollOffset = 0;
            invalidate();
        }
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before the tabs exist, or when the position is past the last tab.
        View tab = getChildAt(scrollPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = getChildAt(scrollPosition + 1);
        // The bar slides between the current and next tab by linear interpolation. E.g. a tab
        // spanning 0–100 and the next spanning 100–200 at offset 0.25 give a bar from 25 to 125.
        // On the last tab there is no next tab and the bar stays put.
        if (next != null && scrollOffset > 0) {
            left += (next.getLeft() - left) * scrollOffset;
            right += (next.getRight() - right) * scrollOffset;
        }
        // Drawn along the bottom edge of the row, indicatorHeight pixels tall.
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }
}
