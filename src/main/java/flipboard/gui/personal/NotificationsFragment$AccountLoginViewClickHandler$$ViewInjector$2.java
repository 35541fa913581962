/*
 * Click listener for the login prompt's sign-in button that forwards each click to the handler's
 * onClickLogin. The debouncing base class filters repeated taps before doClick runs.
 */
package flipboard.gui.personal;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class NotificationsFragment$AccountLoginViewClickHandler$$ViewInjector$2 extends DebouncingOnClickListener {
  final flipboard.gui.personal.NotificationsFragment.AccountLoginViewClickHandler target;
  NotificationsFragment$AccountLoginViewClickHandler$$ViewInjector$2(flipboard.gui.personal.NotificationsFragment.AccountLoginViewClickHandler handler) {
    super();
    this.target = handler;
  }

  @Override
  public final void doClick(View view) {
    this.target.onClickLogin(view);
  }
}
