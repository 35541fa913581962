/*
 * Click handler for the profile's settings button; it starts SettingsActivity.
 */
package flipboard.gui.section;

import android.content.Intent;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import flipboard.activities.SettingsActivity;

final class ProfileFragmentScrolling$$ViewInjector$2 extends DebouncingOnClickListener {
  final ProfileFragmentScrolling fragment;

  ProfileFragmentScrolling$$ViewInjector$2(ProfileFragmentScrolling fragment) {
    super();
    this.fragment = fragment;
  }

  @Override public final void doClick(View view) {
    // The fragment provides the context for the intent and also makes the startActivity call.
    fragment.startActivity(new Intent(fragment.getActivity(), SettingsActivity.class));
  }
}
