/*
 * Puts the three views of the notification list, taken from an inflated layout, into a
 * NotificationsFragment's package-private fields, and sets them back to null on reset.
 */
package flipboard.gui.personal;

import butterknife.ButterKnife;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import butterknife.ButterKnife.Finder;

import flipboard.app.R;
import flipboard.gui.FLTextView;

public class NotificationsFragment$$ViewInjector implements ButterKnife.Injector<flipboard.gui.personal.NotificationsFragment> {
  public void inject(Finder finder, final flipboard.gui.personal.NotificationsFragment target, Object source) {
    // findRequiredView fails with the given description when an id is missing, so every id must be
    // in the layout; the fragment injects itself only after inflating notifications_fragment.
    target.listView = (ListView) finder.findRequiredView(source, R.id.notifications_list, "field 'listView'");
    target.emptyStateText = (FLTextView) finder.findRequiredView(source, R.id.notifications_empty_text, "field 'emptyStateText'");
    target.swipeRefreshLayout = (SwipeRefreshLayout) finder.findRequiredView(source, R.id.notifications_swipe_refresh, "field 'swipeRefreshLayout'");
  }

  public void reset(flipboard.gui.personal.NotificationsFragment target) {
    target.listView = null;
    target.emptyStateText = null;
    target.swipeRefreshLayout = null;
  }
}
