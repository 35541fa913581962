/*
 * Click handler for the profile's find-friends button. It opens the find-friends screen for the
 * current user's uid and records the profile as the follow source.
 */
package flipboard.gui.section;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import flipboard.service.FlipboardManager;
import flipboard.usage.UsageEvent$FollowFrom;
import flipboard.util.ActivityUtil;

final class ProfileFragmentScrolling$$ViewInjector$1 extends DebouncingOnClickListener {
  final ProfileFragmentScrolling fragment;

  ProfileFragmentScrolling$$ViewInjector$1(ProfileFragmentScrolling fragment) {
    super();
    this.fragment = fragment;
  }

  @Override public final void doClick(View view) {
    // The uid is read from the shared user at click time, not when the listener is built.
    ActivityUtil.showFindFriends(fragment.getActivity(), FlipboardManager.instance.user.uid, UsageEvent$FollowFrom.profile);
  }
}
