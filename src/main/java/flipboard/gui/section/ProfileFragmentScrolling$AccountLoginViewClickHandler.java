/*
 * Holds only the profile fragment it was made for and declares no methods.
 */
package flipboard.gui.section;

/**
 * Target of the create-account and login buttons of the profile's logged-out layout.
 */
class ProfileFragmentScrolling$AccountLoginViewClickHandler {
    final ProfileFragmentScrolling fragment;

    ProfileFragmentScrolling$AccountLoginViewClickHandler(ProfileFragmentScrolling fragment) {
        this.fragment = fragment;
    }
}
