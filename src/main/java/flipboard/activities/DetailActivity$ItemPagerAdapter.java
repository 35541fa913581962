/*
 * Feeds the activity's items list to the ViewPager. Each page view is built when the pager asks
 * for it and removed when the pager drops it.
 */
package flipboard.activities;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * One page per item of the detail view.
 */
class DetailActivity$ItemPagerAdapter extends PagerAdapter {
    final DetailActivity activity;

    DetailActivity$ItemPagerAdapter(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Reads the live list, so the count follows whatever items currently holds.
        return activity.items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new view is built every time. The same view is returned as the key that
        // isViewFromObject compares.
        View page = activity.createItemView(activity.items.get(position));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is the page view itself, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
