/*
 * Reacts to any user notification by posting a grid refresh to the UI thread.
 */
package flipboard.gui.section;

import flipboard.service.FlipboardManager;
import flipboard.util.Observer;

/**
 * Watches the user and, on the UI thread, shows the user's magazines again after any change.
 */
class ProfileFragmentScrolling$UserObserver implements Observer {
    final ProfileFragmentScrolling fragment;

    ProfileFragmentScrolling$UserObserver(ProfileFragmentScrolling fragment) {
        this.fragment = fragment;
    }

    @Override
    public void notify(Object observable, Object message, Object extra) {
        // All three arguments are ignored, and each notification posts its own runnable, so a
        // burst of changes queues several refreshes.
        FlipboardManager.instance.runOnUiThread(new ProfileFragmentScrolling$UserObserver$1(this));
    }
}
