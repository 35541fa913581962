/*
 * Binds ProfileActivity's toolbar and fragment container views into its fields through
 * ButterKnife, and sets both fields to null on reset. findRequiredView fails when either view id
 * is missing from the source.
 */
package flipboard.activities;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;

public class ProfileActivity$$ViewInjector implements ButterKnife.Injector<flipboard.activities.ProfileActivity> {
  public void inject(ButterKnife.Finder finder, final flipboard.activities.ProfileActivity target, Object source) {
    target.toolbar = (FLToolbar) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.fragmentContainer = finder.findRequiredView(source, R.id.fragment_container, "field 'fragmentContainer'");
  }

  public void reset(flipboard.activities.ProfileActivity target) {
    target.toolbar = null;
    target.fragmentContainer = null;
  }
}
