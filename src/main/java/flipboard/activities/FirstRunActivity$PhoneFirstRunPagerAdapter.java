/*
 * FragmentPagerAdapter over the two fixed pages of the phone first run. getItem builds fresh
 * fragments. instantiateItem also returns fragments that the fragment manager restored, and it
 * attaches the topic-picker listener to either kind. setPrimaryItem records the page in front,
 * which getCurrentFragment reports.
 */
package flipboard.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

/**
 * The two pages of the phone first run: the cover, then the topic picker, whose picked topics go
 * to the activity's done step.
 */
class FirstRunActivity$PhoneFirstRunPagerAdapter extends FragmentPagerAdapter {
    final FirstRunActivity activity;
    private Fragment currentFragment;

    FirstRunActivity$PhoneFirstRunPagerAdapter(FirstRunActivity activity, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 is the cover. Every other position, which with getCount returning 2 means
        // only 1, is the picker.
        if (position == 0) {
            return new FirstRunActivity$PhoneFirstRunPagerAdapter$2(this);
        }
        return CategoryPickerFragment.newInstance();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object fragment = super.instantiateItem(container, position);
        // Set here too, for a picker the fragment manager has restored.
        if (fragment instanceof CategoryPickerFragment) {
            ((CategoryPickerFragment) fragment).listener = new FirstRunActivity$PhoneFirstRunPagerAdapter$1(this);
        }
        return fragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Updated on every call, so it follows the page currently in front.
        currentFragment = (Fragment) object;
    }

    @Override
    public int getCount() {
        return 2;
    }

    /**
     * The fragment of the page shown, or null before the first page is shown.
     */
    final Fragment getCurrentFragment() {
        return currentFragment;
    }
}
