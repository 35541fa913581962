/*
 * Connects the two buttons of the login prompt layout to the click methods of
 * AccountLoginViewClickHandler. Both ids must be present in the layout passed in.
 */
package flipboard.gui.personal;

import butterknife.ButterKnife;

import android.view.View;

import butterknife.ButterKnife.Finder;

import flipboard.app.R;

public class NotificationsFragment$AccountLoginViewClickHandler$$ViewInjector implements ButterKnife.Injector<flipboard.gui.personal.NotificationsFragment.AccountLoginViewClickHandler> {
  public void inject(Finder finder, final flipboard.gui.personal.NotificationsFragment.AccountLoginViewClickHandler target, Object source) {
    View view;
    // Each listener keeps the handler, and the fragment creates a new handler every time it
    // inflates the prompt.
    view = finder.findRequiredView(source, R.id.login_prompt_create_account, "method 'onClickCreateAccount'");
    view.setOnClickListener(new NotificationsFragment$AccountLoginViewClickHandler$$ViewInjector$1(target));
    view = finder.findRequiredView(source, R.id.login_prompt_sign_in, "method 'onClickLogin'");
    view.setOnClickListener(new NotificationsFragment$AccountLoginViewClickHandler$$ViewInjector$2(target));
  }

  /**
   * Nothing is cleared because the handler holds no view fields, and the listeners stay attached
   * to the buttons.
   */
  public void reset(flipboard.gui.personal.NotificationsFragment.AccountLoginViewClickHandler target) {
  }
}
