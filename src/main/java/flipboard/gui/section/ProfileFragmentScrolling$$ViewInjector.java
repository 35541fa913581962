/*
 * Binds ProfileFragmentScrolling to a view tree. It looks up headerView and attaches debounced
 * click listeners to the find-friends and settings buttons, and each listener holds the fragment.
 * reset clears only headerView, so the listeners stay on their views.
 */
package flipboard.gui.section;

import butterknife.ButterKnife;

import android.view.View;

import butterknife.ButterKnife.Finder;

import flipboard.app.R;
import flipboard.gui.section.scrolling.header.ProfileHeaderView;

public class ProfileFragmentScrolling$$ViewInjector implements ButterKnife.Injector<flipboard.gui.section.ProfileFragmentScrolling> {
  public void inject(Finder finder, final flipboard.gui.section.ProfileFragmentScrolling target, Object source) {
    // findRequiredView fails with the quoted description if an id is missing, so every tree passed
    // here must contain all three ids.
    target.headerView = (ProfileHeaderView) finder.findRequiredView(source, R.id.profile_header_view, "field 'headerView'");
    View view;
    view = finder.findRequiredView(source, R.id.profile_find_friends, "method 'onClickFindFriends'");
    view.setOnClickListener(new ProfileFragmentScrolling$$ViewInjector$1(target));
    view = finder.findRequiredView(source, R.id.profile_settings, "method 'onClickSettings'");
    view.setOnClickListener(new ProfileFragmentScrolling$$ViewInjector$2(target));
  }

  public void reset(flipboard.gui.section.ProfileFragmentScrolling target) {
    target.headerView = null;
  }
}
