/*
 * Click handler for the sign-in button in the login prompt. It reaches the fragment through the
 * handler and starts LoginActivity.
 */
package flipboard.gui.section;

import android.content.Intent;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import flipboard.activities.LoginActivity;

final class ProfileFragmentScrolling$AccountLoginViewClickHandler$$ViewInjector$2 extends DebouncingOnClickListener {
  final ProfileFragmentScrolling$AccountLoginViewClickHandler handler;

  ProfileFragmentScrolling$AccountLoginViewClickHandler$$ViewInjector$2(ProfileFragmentScrolling$AccountLoginViewClickHandler handler) {
    super();
    this.handler = handler;
  }

  @Override public final void doClick(View view) {
    // Works the same way as the create-account listener, except for the activity it starts.
    handler.fragment.startActivity(new Intent(handler.fragment.getActivity(), LoginActivity.class));
  }
}
