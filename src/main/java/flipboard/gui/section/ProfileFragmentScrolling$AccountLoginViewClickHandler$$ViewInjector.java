/*
 * Binds an AccountLoginViewClickHandler to the login prompt layout. It attaches debounced
 * listeners to the create-account and sign-in views, and each listener holds the handler. reset
 * has nothing to clear because no fields are bound.
 */
package flipboard.gui.section;

import butterknife.ButterKnife;

import android.view.View;

import butterknife.ButterKnife.Finder;

import flipboard.app.R;

public class ProfileFragmentScrolling$AccountLoginViewClickHandler$$ViewInjector implements ButterKnife.Injector<flipboard.gui.section.ProfileFragmentScrolling$AccountLoginViewClickHandler> {
  public void inject(Finder finder, final flipboard.gui.section.ProfileFragmentScrolling$AccountLoginViewClickHandler target, Object source) {
    View view;
    // Both ids must be present in the source tree, because findRequiredView fails on a missing
    // view.
    view = finder.findRequiredView(source, R.id.login_prompt_create_account, "method 'onClickCreateAccount'");
    view.setOnClickListener(new ProfileFragmentScrolling$AccountLoginViewClickHandler$$ViewInjector$1(target));
    view = finder.findRequiredView(source, R.id.login_prompt_sign_in, "method 'onClickLogin'");
    view.setOnClickListener(new ProfileFragmentScrolling$AccountLoginViewClickHandler$$ViewInjector$2(target));
  }

  public void reset(flipboard.gui.section.ProfileFragmentScrolling$AccountLoginViewClickHandler target) {
  }
}
