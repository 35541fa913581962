/*
 * Refills the profile grid with the magazines of the user FlipboardManager holds when this runs,
 * and does nothing if there is no grid.
 */
package flipboard.gui.section;

import flipboard.service.FlipboardManager;

/**
 * Puts the user's magazines in the profile's grid again.
 */
class ProfileFragmentScrolling$UserObserver$1 implements Runnable {
    final ProfileFragmentScrolling$UserObserver observer;

    ProfileFragmentScrolling$UserObserver$1(ProfileFragmentScrolling$UserObserver observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        // The user is read at run time rather than captured, so the grid shows whatever user is
        // current then.
        if (observer.fragment.gridComponent != null) {
            observer.fragment.gridComponent.setMagazines(FlipboardManager.instance.user.getAllMagazines());
        }
    }
}
