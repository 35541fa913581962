/*
 * Hosts the main tabbed screen: a ViewPager filled by TabPagerAdapter and driven by a
 * SlidingTabLayout, whose page changes go to the listener in MainActivity$1. onCreate either hands
 * off to FirstRunActivity or builds the tabs; later callbacks use pager and tabAdapter as built
 * there. Tab 0 holds the home feed SectionFragment, tab 2 the DiscoveryFragment and tab 3 the
 * NotificationsFragment, and several methods cast fragments by these indexes. Intents can pick a
 * start tab and supply search text. Back presses first return to tab 0, and the home feed session
 * starts whenever fragments resume on tab 0.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.discovery.DiscoveryFragment;
import flipboard.gui.personal.NotificationsFragment;
import flipboard.gui.personal.TabPagerAdapter;
import flipboard.gui.section.SectionFragment;
import flipboard.gui.tabs.SlidingTabLayout;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.FeedItem;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.FlipboardManager;
import flipboard.service.HintManager;
import flipboard.service.Section;
import flipboard.usage.UsageEvent;
import flipboard.usage.UsageEvent$EventAction;
import flipboard.usage.UsageEvent$EventCategory;
import flipboard.usage.UsageEvent$SectionNavFrom;
import flipboard.usage.UsageTracker;
import flipboard.util.ActivityUtil;
import flipboard.util.MeteringHelper;
import flipboard.widget.FlipboardWidgetManager;

import java.util.List;

public class MainActivity extends FlipboardActivity {


    ViewPager pager;
    SlidingTabLayout tabLayout;

    /**
     * Created only on the non-first-launch path of onCreate; it stays null when the activity
     * finishes into FirstRunActivity, which is what onActivityResult checks.
     */
    TabPagerAdapter tabAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launcher starts the app here.
        LaunchActivity.setLaunched();

        // Taps from the home screen widget carry launch_from=widget and are logged before anything
        // else.
        String launchFrom = getIntent().getStringExtra("launch_from");
        if (launchFrom != null && launchFrom.equals("widget")) {
            FlipboardWidgetManager.logWidgetTap(getIntent(), null, null, null);
        }

        // do_first_launch defaults to true, so with no stored flag the app goes to
        // FirstRunActivity and this activity finishes without building its layout.
        if (FlipboardManager.instance.sharedPreferences.getBoolean("do_first_launch", true)) {
            // Open first run activity
            Intent intent = new Intent(this, FirstRunActivity.class);
            // REORDER_TO_FRONT brings an already running FirstRunActivity forward instead of
            // stacking a second one.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        } else {
            setContentView(R.layout.main_activity);
            // Must follow setContentView, so that pager and sliding_tabs can be found in the
            // inflated layout.
            ButterKnife.inject(this);
            tabAdapter = new TabPagerAdapter(getSupportFragmentManager());
            pager.setAdapter(tabAdapter);
            // A limit of 5 keeps up to five pages on each side of the current one alive instead of
            // recreating them.
            pager.setOffscreenPageLimit(5);
            tabLayout.setOnPageChangeListener(new MainActivity$1(this));
            tabLayout.setViewPager(0, pager, tabAdapter);

            FlipboardManager.instance.user.fetchUserInfo((Flap$TypedResultObserver) null);
            FlipboardManager manager = FlipboardManager.instance;
            // The flag defaults to true and is cleared before the fetch starts, so section
            // metadata is requested only while the stored flag is unset or true.
            if (manager.sharedPreferences.getBoolean("need_to_fetch_meta_data_for_sections", true)) {
                manager.sharedPreferences.edit().putBoolean("need_to_fetch_meta_data_for_sections", false).apply();
                manager.fetchSectionMetaData(manager.user.sections);
            }
        }
    }

    /**
     * Set by the page change listener after the first onboarding choice on the home tab.
     */
    boolean welcomeShown;

    @Override
    public void onBackPressed() {
        int index = pager.getCurrentItem();
        boolean handledBackPress = false;

        // on the notifications tab, let it consume the back press
        // and reset showingInTab to false
        if (index == 3) {
            NotificationsFragment fragment = ((NotificationsFragment) tabAdapter.getFragment(index));
            handledBackPress = fragment.showingInTab;
            fragment.showingInTab = false;
        }

        // if we didn't handle back press, and current tab is not home tab,
        // then go to home tab instead of back to previous activity
        if (!handledBackPress && index != 0) {
            // For example, back on tab 2 animates the pager to tab 0, while back on tab 0 goes to
            // the default handling.
            pager.setCurrentItem(0, true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // selectStartTab removes key_start_tab from this intent once it has been read.
        selectStartTab(intent);
        // Search text goes to the discovery fragment at tab 2 and is then removed from the intent,
        // so it is applied only once.
        if (intent.hasExtra("key_search_text")) {
            String text = intent.getStringExtra("key_search_text");
            ((DiscoveryFragment) tabAdapter.getFragment(2)).setSearchText(text);
            intent.removeExtra("key_search_text");
        }
    }

    /**
     * Switches to key_start_tab without animation, with -1 meaning no tab. The extra is removed in
     * every case, so one intent switches tabs at most once.
     */
    private void selectStartTab(Intent intent) {
        if (intent.hasExtra("key_start_tab")) {
            int index = intent.getIntExtra("key_start_tab", -1);
            if (index != -1) {
                pager.setCurrentItem(index, false);
            }
        }
        intent.removeExtra("key_start_tab");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes the two hints that the page change listener may have shown on the home and
        // search tabs.
        HintManager.instance.removeHint("homeTabHint");
        HintManager.instance.removeHint("searchTabHint");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resuming on the search tab (index 2) logs the same search enter event that
        // onPageSelected logs on a tab change.
        if (pager.getCurrentItem() == 2) {
            new UsageEvent(UsageEvent$EventAction.enter, UsageEvent$EventCategory.search).submit();
        }
        // Section cleanup runs as MainActivity$2, posted under the task name
        // MainActivity:onResume.
        flipboardManager.postTask("MainActivity:onResume", new MainActivity$2(this));
        flipboardManager.onActivityResumed(this);
        // Applies a start tab carried by the activity's intent; once the extra is consumed, later
        // resumes keep the current tab.
        selectStartTab(getIntent());
    }

    @Override
    protected final String getCurrentSectionId() {
        // Both section accessors report the cover stories section, whichever tab is showing.
        return FlipboardManager.instance.user.coverStoriesSection.tocSection.remoteid;
    }

    @Override
    public final boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public final Section getCurrentSection() {
        return FlipboardManager.instance.user.coverStoriesSection;
    }

    /**
     * The FeedItem comes from the view's tag; a view without one does nothing.
     */
    public void onPriceTagButtonClicked(View v) {
        FeedItem item = (FeedItem) v.getTag();
        if (item != null) {
            UsageTracker.onItemClickOpenDetailView(item);
            MeteringHelper.AccessType accessType = MeteringHelper.getAccessType(this, item);
            // stayOnRotation is false only for an item with a source magazine URL and an access
            // type other than NONE. For example, a magazine item with NONE access still opens
            // DetailActivityStayOnRotation.
            boolean stayOnRotation = !(item.sourceMagazineURL != null && accessType != MeteringHelper.AccessType.NONE);

            String id = item.getIdString();
            Intent intent = new Intent(this, stayOnRotation ? DetailActivityStayOnRotation.class : DetailActivity.class);
            // The detail view is always opened against the cover stories section id, with request
            // code 101.
            intent.putExtra("sid", "auth/flipboard/coverstories");
            intent.putExtra("extra_current_item", id);
            startActivityForResult(intent, 101);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The home feed starts its detail views through this activity; their result is its own.
        if (requestCode == 20034 && tabAdapter != null && tabAdapter.getFragment(0) instanceof SectionFragment) {
            tabAdapter.getFragment(0).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final FLActionBar getFLActionBar() {
        // Callers of getFLActionBar on this activity always get null.
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The fragment of the current tab gets the item first; the default handling runs only if
        // the fragment does not handle it.
        FlipboardFragment currentFragment = tabAdapter.getFragment(pager.getCurrentItem());
        return currentFragment.handleOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public final List<FeedItem> getCurrentItems() {
        // Items come from the visible page when the current tab is a SectionFragment; other tabs
        // fall back to the base implementation.
        FlipboardFragment fragment = tabAdapter.getFragment(pager.getCurrentItem());
        if (fragment instanceof SectionFragment) {
            return ((SectionFragment) fragment).getCurrentPageItems();
        } else {
            return super.getCurrentItems();
        }
    }

    public void onPageboxClick(View v) {
        // Does nothing when pageboxes are disabled or no view is passed; otherwise the click goes
        // to the home feed fragment at tab 0.
        if (FlipboardManager.instance.isPageboxDisabled()) {
            return;
        }
        if (v != null) {
            ((SectionFragment) tabAdapter.getFragment(0)).onPageboxClick(v);
        }
    }

    /**
     * Intentionally does nothing.
     */
    public void onPageboxMoreClicked(View v) {
    }

    public void onBrickClicked(View v) {
        // The brick's tag is a ContentDrawerListItem turned into a Section. Remote ids starting
        // with synthetic/fullContentGuide open ContentDrawerPhoneActivity instead of the section.
        Section section = Section.fromListItem((ContentDrawerListItem) v.getTag());
        final String navFrom = UsageEvent$SectionNavFrom.simple_content_guide.toString();
        // magic-string approach for the full content guide
        if (!section.tocSection.remoteid.startsWith("synthetic/fullContentGuide")) {
            ActivityUtil.openSection(this, section, navFrom);
        } else {
            Intent intent = new Intent(this, ContentDrawerPhoneActivity.class);
            intent.putExtra("opened_from_discovery", true);
            startActivity(intent);
        }
    }

    public void onBackToTopClicked(View v) {
        // Always targets the home feed at tab 0, whichever tab is current.
        FlipboardFragment currentFragment = tabAdapter.getFragment(0);
        if (currentFragment instanceof SectionFragment) {
            ((SectionFragment) currentFragment).onBackToTopClicked(null);
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        // Restarts the home feed session when fragments resume while tab 0 is showing; the page
        // change listener does the same when the pager rests on tab 0.
        final int index = pager.getCurrentItem();
        if (index == 0) {
            final SectionFragment sectionFragment = (SectionFragment) tabAdapter.getFragment(index);
            if (sectionFragment != null) {
                sectionFragment.startSession();
            }
        }
    }
}
