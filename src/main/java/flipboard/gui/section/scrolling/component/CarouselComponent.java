/*
 * Binds a CarouselView to a list of items. It installs its own adapter and registers itself as the
 * page-change listener, so page selections flow back as typed items to pageSelectedListener.
 * setItems replaces the data and then reports page 0 as selected.
 */
package flipboard.gui.section.scrolling.component;

import android.support.v4.view.ViewPager;

import flipboard.gui.CarouselView;

import java.util.List;

/**
 * Manages the CarouselView.
 */
public class CarouselComponent<T> implements ViewPager.OnPageChangeListener {
    public final CarouselView carouselView;
    public final CarouselComponent$CarouselAdapter adapter;

    public CarouselComponent(CarouselView carouselView, CarouselComponent$ViewAdapter<T> viewAdapter) {
        this.carouselView = carouselView;
        this.adapter = new CarouselComponent$CarouselAdapter(this, viewAdapter);
        carouselView.setAdapter(adapter);
        carouselView.setOnPageChangedListener(this);
    }

    public final void setItems(List<T> items) {
        adapter.items.clear();
        adapter.items.addAll(items);
        adapter.notifyDataSetChanged();
        carouselView.setIndicatorCount(adapter.getCount());
        // Tells the listener about the first item of the new list; for an empty list the count
        // check in onPageSelected prevents the getItem(0) call.
        onPageSelected(0);
    }

    /**
     * Set after construction; while it is null, page selections are not reported.
     */
    public CarouselComponent$OnPageSelectedListener<T> pageSelectedListener;

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageSelectedListener != null && adapter.getCount() > 0) {
            adapter.getItem(position);
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageSelected(int position) {
        if (pageSelectedListener != null && adapter.getCount() > 0) {
            T selectedItem = (T) adapter.getItem(position);
            pageSelectedListener.onItemSelected(position, selectedItem);
        }
    }

}
