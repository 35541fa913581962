/*
 * Wraps a ViewPager in a custom view group that can add a page-indicator strip, gives the pager a
 * fraction of the offered height and centres it vertically. The carousel registers itself as the
 * pager's page-change listener, moves the indicator selection as pages scroll, and then forwards
 * every event to one optional outside listener. The same carousel also switches the host
 * activity's own page scrolling off and back on through a saved flag pair. Pages come from the
 * nested CarouselAdapter, which reuses detached page views per view type.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.util.AndroidUtil;
import flipboard.util.JavaUtil;
import flipboard.util.RecycleBin;

/**
 * Wrapper for a {@link ViewPager} with an optional page indicator strip.
 */
public class CarouselView extends FLViewGroup implements ViewPager.OnPageChangeListener, FLViewIntf {

    /**
     * Fraction of the measured height, clamped to 0..1, that the pager plus any indicator space
     * may take; it is 1.0 when no attributes are given.
     */
    private float heightRatio;
    private ViewPager viewPager;
    private PagerIndicatorStrip indicatorStrip;

    /**
     * Outside listener that receives every pager event after the carousel has handled it; it may
     * be null.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * The host activity whose page-scroll flags updateActivityScrollState saves and restores.
     */
    private FlipboardActivity activity;
    /**
     * Last value passed to updateActivityScrollState. It starts at a value no scroll state uses,
     * so the first non-zero call cannot restore anything.
     */
    private int scrollState = Integer.MIN_VALUE;

    public CarouselView(Context context) {
        super(context);
        init(context, null);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CarouselView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The context must be a FlipboardActivity, or this cast throws and the view cannot be
        // created.
        activity = (FlipboardActivity) context;
        int pageMargin = AndroidUtil.dpToPx(0.0f, context);
        boolean showIndicator;
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CarouselView);
            // The first attribute is read but not used
            JavaUtil.clamp(array.getFloat(0, 1.0f), 0.0f, 1.0f);
            heightRatio = JavaUtil.clamp(array.getFloat(1, 1.0f), 0.0f, 1.0f);
            // Attribute 2 is the pager's page margin in pixels and attribute 3 turns the indicator
            // strip on; both fall back to zero margin and no strip.
            pageMargin = array.getDimensionPixelSize(2, pageMargin);
            showIndicator = array.getBoolean(3, false);
            array.recycle();
        } else {
            heightRatio = 1.0f;
            showIndicator = false;
        }

        setPadding(0, 0, 0, 0);
        viewPager = new ViewPager(context);
        viewPager.setPageMargin(pageMargin);
        viewPager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
        // The carousel listens for itself so it can update the indicator before it forwards each
        // event in onPageScrolled and the two callbacks after it.
        viewPager.setOnPageChangeListener(this);
        addView(viewPager);

        if (showIndicator) {
            indicatorStrip = new PagerIndicatorStrip(context);
            indicatorStrip.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            addView(indicatorStrip);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The indicator is measured first so that twice its height, one band above and one below,
        // can come out of the pager's share. For example, a height of 1000 with ratio 0.8 gives
        // 800, and a 20 px strip leaves 760 for the pager.
        int availableHeight = (int) (heightRatio * MeasureSpec.getSize(heightMeasureSpec));
        if (indicatorStrip != null) {
            measureChildWithMargins(indicatorStrip, widthMeasureSpec, 0, heightMeasureSpec, 0);
            availableHeight -= indicatorStrip.getMeasuredHeight() * 2;
        }
        viewPager.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.EXACTLY));
        // The measurement of this group itself is left to the superclass, after the children are
        // measured.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int indicatorHeight = layoutChildFromTop(indicatorStrip, 0, 0, r - l, Gravity.CENTER);
        // The pager is centred in the space left after an indicator-height band at the top and the
        // bottom. With 1000 px, a 20 px strip and a 760 px pager, top = 20 + (1000 - 40 - 760) / 2
        // = 120.
        int top = indicatorHeight + ((b - t) - indicatorHeight * 2 - viewPager.getMeasuredHeight()) / 2;
        layoutChildFromTop(viewPager, top, 0, r - l, Gravity.CENTER);
    }

    public void setAdapter(CarouselAdapter adapter) {
        viewPager.setAdapter(adapter);
        // Two pages on each side of the current one stay instantiated, so adapter views are
        // created ahead of a swipe and not destroyed at once.
        viewPager.setOffscreenPageLimit(2);
    }

    public void setIndicatorCount(int numOfPages) {
        if (indicatorStrip != null) {
            indicatorStrip.setIndicatorCount(numOfPages);
            // A new count always resets the highlighted dot to the first page.
            indicatorStrip.setSelectedIndex(0);
        }
    }

    public final void setPageTransformer(ViewPager.PageTransformer transformer) {
        // The true argument makes the pager draw its pages in reverse order while the transformer
        // runs.
        viewPager.setPageTransformer(true, transformer);
    }

    public void setOnPageChangedListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (indicatorStrip != null) {
            // Adding 0.5 before truncating rounds to the nearest page: position 2 with offset 0.6
            // selects 3, and with offset 0.4 it selects 2.
            int selectedIndex = (int) (position + positionOffset + 0.5f);
            indicatorStrip.setSelectedIndex(selectedIndex);
        }
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public final void onPageSelected(int position) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public final void updateActivityScrollState(boolean isHorizontalScroll, int whichScroll) {
        // A value of 0 turns the activity's page scrolling off. The activity's setting is saved
        // only if nothing is saved yet, so repeated calls keep the first value.
        if (whichScroll == 0) {
            if (!activity.pageScrollSaved) {
                activity.savedPageScrollEnabled = activity.pageScrollEnabled;
                activity.pageScrollSaved = true;
            }
            activity.pageScrollEnabled = false;
        } else if (scrollState == ViewPager.SCROLL_STATE_IDLE && activity.pageScrollSaved) {
            activity.pageScrollEnabled = activity.savedPageScrollEnabled;
            activity.pageScrollSaved = false;
        }
        scrollState = whichScroll;
    }

    public abstract static class CarouselAdapter extends PagerAdapter {

        /**
         * Holds views removed by destroyItem, keyed by their getViewType value, for reuse by
         * instantiateItem.
         */
        private final RecycleBin<Integer> recycleBin = new RecycleBin<>();

        public abstract Object getItem(int position);

        public abstract int getViewType(int position);

        public abstract View createView(int position, View view, ViewGroup container);

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // A recycled view of the same type is handed to createView, which may fill and return
            // it or make a new one. The result is attached and also serves as the page's key
            // object.
            View view = recycleBin.get(getViewType(position), View.class);
            view = createView(position, view, container);
            container.addView(view);
            return view;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // The type is computed again from the position, so getViewType must return the same
            // type for a position that it did when the page was created.
            recycleBin.put(getViewType(position), object);
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the key, so identity is enough to match
            // them.
            return view == object;
        }

    }

}
