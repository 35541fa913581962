/*
 * Binds the pager and sliding tab views of MainActivity's layout into its fields through
 * ButterKnife. reset sets both fields to null. findRequiredView fails when either view id is
 * missing from the source.
 */
package flipboard.activities;

import android.support.v4.view.ViewPager;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.tabs.SlidingTabLayout;

public class MainActivity$$ViewInjector implements ButterKnife.Injector<flipboard.activities.MainActivity> {
  public void inject(ButterKnife.Finder finder, final flipboard.activities.MainActivity target, Object source) {
    // The field is named pager, while the tab layout's description text says slidingTabLayout.
    target.pager = (ViewPager) finder.findRequiredView(source, R.id.pager, "field 'pager'");
    target.tabLayout = (SlidingTabLayout) finder.findRequiredView(source, R.id.sliding_tabs, "field 'slidingTabLayout'");
  }

  public void reset(flipboard.activities.MainActivity target) {
    target.pager = null;
    target.tabLayout = null;
  }
}
