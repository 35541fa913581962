/*
 * Click handler for the create-account button in the login prompt. It reaches the fragment through
 * the handler and starts CreateAccountActivity.
 */
package flipboard.gui.section;

import android.content.Intent;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import flipboard.activities.CreateAccountActivity;

final class ProfileFragmentScrolling$AccountLoginViewClickHandler$$ViewInjector$1 extends DebouncingOnClickListener {
  final ProfileFragmentScrolling$AccountLoginViewClickHandler handler;

  ProfileFragmentScrolling$AccountLoginViewClickHandler$$ViewInjector$1(ProfileFragmentScrolling$AccountLoginViewClickHandler handler) {
    super();
    this.handler = handler;
  }

  @Override public final void doClick(View view) {
    // The handler holds no activity of its own, so both the context and the launch go through its
    // fragment.
    handler.fragment.startActivity(new Intent(handler.fragment.getActivity(), CreateAccountActivity.class));
  }
}
