/*
 * Supplies the four home-screen tabs to a ViewPager: titles, icons and the fragment for each
 * position. getItem builds a new fragment only when the pager asks for one. instantiateItem
 * records every fragment the pager hands out, whether newly built or restored, in the fragments
 * array. getFragment then returns that record, so callers reach a tab's fragment only after the
 * pager has instantiated it. The tab constants are the positions, and they index the title and
 * icon arrays.
 */
package flipboard.gui.personal;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import flipboard.activities.FlipboardFragment;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.discovery.DiscoveryFragment;
import flipboard.gui.section.SectionFragment;
import flipboard.gui.section.SectionFragment$FLipHintType;
import flipboard.service.FlipboardManager;

/**
 * The four tabs of the home screen: 0 the home feed (cover stories), 1 the followed sections
 * (table of contents), 2 discovery and search, 3 notifications.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    public static final int TAB_HOME = 0;
    public static final int TAB_TOC = 1;
    public static final int TAB_DISCOVERY = 2;
    public static final int TAB_NOTIFICATIONS = 3;
    static final int TAB_COUNT = 4;

    /**
     * One slot per tab, filled by instantiateItem. A slot stays null until the pager has shown
     * that tab.
     */
    private final FlipboardFragment[] fragments = new FlipboardFragment[TAB_COUNT];

    public TabPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case TAB_HOME:
                // The home tab reads the user's cover stories section each time it is built, so a
                // user must be loaded before the pager asks for position 0.
                String coverStoriesId = FlipboardManager.instance.user.coverStoriesSection.tocSection.remoteid;
                return SectionFragment.newInstance(coverStoriesId, false, false, false, SectionFragment$FLipHintType.none, System.currentTimeMillis(), null);
            case TAB_TOC:
                return new TocGridFragment();
            case TAB_DISCOVERY:
                return new DiscoveryFragment();
            // Any position other than 0, 1 or 2 gives the notifications fragment.
            default:
                return new NotificationsFragment();
        }
    }

    /**
     * The pager keeps the fragments it shows (also those restored after a configuration change),
     * so getFragment finds them.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass returns an existing fragment when the manager still holds one, and
        // otherwise calls getItem. Recording the result here covers both cases.
        Object fragment = super.instantiateItem(container, position);
        fragments[position] = (FlipboardFragment) fragment;
        return fragment;
    }

    /**
     * The fragment of a tab once the pager has created it, else null.
     */
    public FlipboardFragment getFragment(int position) {
        // Out-of-range positions give null instead of throwing.
        return position >= 0 && position < TAB_COUNT ? fragments[position] : null;
    }

    @Override
    public int getCount() {
        return TAB_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The order must match the TAB_ constants. A position outside 0 to 3 throws
        // ArrayIndexOutOfBoundsException, and so does getTabIconResId.
        int[] titles = {R.string.tab_title_home, R.string.tab_title_toc, R.string.tab_title_discovery, R.string.tab_title_notifications};
        return FlipboardApplication.instance.getString(titles[position]);
    }

    public int getTabIconResId(int position) {
        int[] icons = {R.drawable.tab_home, R.drawable.tab_toc, R.drawable.tab_discovery, R.drawable.tab_notifications};
        return icons[position];
    }
}
