package flipboard.gui.personal;

import butterknife.ButterKnife;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import butterknife.ButterKnife.Finder;

import flipboard.gui.FLTextView;

/**
 * The layout must contain all three ids. The lookup is given a description of each field,
 * presumably to report a missing view.
 */
public class NotificationsFragment$$ViewInjector implements ButterKnife.Injector<flipboard.gui.personal.NotificationsFragment> {
  public void inject(Finder finder, final flipboard.gui.personal.NotificationsFragment target, Object source) {
    target.listView = (ListView) finder.findRequiredView(source, 2131493501, "field 'listView'");
    target.emptyStateText = (FLTextView) finder.findRequiredView(source, 2131493502, "field 'emptyStateText'");
    target.swipeRefreshLayout = (SwipeRefreshLayout) finder.findRequiredView(source, 2131493500, "field 'swipeRefreshLayout'");
  }

  /**
   * Clears the view references so they do not outlive the view they came from.
   */
  public void reset(flipboard.gui.personal.NotificationsFragment target) {
    target.listView = null;
    target.emptyStateText = null;
    target.swipeRefreshLayout = null;
  }
}
