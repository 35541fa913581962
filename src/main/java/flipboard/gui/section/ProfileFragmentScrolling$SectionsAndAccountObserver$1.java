/*
 * Runs on the UI thread with an account and the user captured when it was made. It rebinds the
 * profile header to that account and user id, then refills the magazine grid.
 */
package flipboard.gui.section;

import flipboard.service.Account;
import flipboard.service.User;

/**
 * Shows the updated Flipboard account in the profile header and the user's magazines in the grid.
 */
class ProfileFragmentScrolling$SectionsAndAccountObserver$1 implements Runnable {
    final ProfileFragmentScrolling$SectionsAndAccountObserver observer;
    final Account account;
    final User user;

    ProfileFragmentScrolling$SectionsAndAccountObserver$1(ProfileFragmentScrolling$SectionsAndAccountObserver observer,
                                                          Account account, User user) {
        this.observer = observer;
        this.account = account;
        this.user = user;
    }

    @Override
    public void run() {
        ProfileFragmentScrolling fragment = observer.fragment;
        // Either view may not exist, and a missing view is skipped rather than updated.
        if (fragment.headerView != null) {
            fragment.headerView.bind(account, user.uid);
        }
        if (fragment.gridComponent != null) {
            // The magazines come from the captured user, not from the current user in
            // FlipboardManager.
            fragment.gridComponent.setMagazines(user.getAllMagazines());
        }
    }
}
