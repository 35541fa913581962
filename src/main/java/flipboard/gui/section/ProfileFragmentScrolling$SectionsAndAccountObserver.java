/*
 * Handles account messages from FlipboardManager for the profile fragment and moves every UI
 * change onto the UI thread. An account update passes the current flipboard account and user to a
 * follow-up runnable. Account creation rebuilds the whole content view through
 * ProfileFragmentScrolling$1. All other messages are ignored.
 */
package flipboard.gui.section;

import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$SectionsAndAccountMessage;
import flipboard.service.User;
import flipboard.util.Observer;

class ProfileFragmentScrolling$SectionsAndAccountObserver implements Observer {
  final ProfileFragmentScrolling fragment;

  ProfileFragmentScrolling$SectionsAndAccountObserver(ProfileFragmentScrolling fragment) {
    super();
    this.fragment = fragment;
  }

  public void notify(Object observable, Object message, Object extra) {
    // A message of another type makes cast throw; a null message passes the cast and then matches
    // neither branch.
    FlipboardManager$SectionsAndAccountMessage accountMessage = FlipboardManager$SectionsAndAccountMessage.class.cast(message);

    if(accountMessage == (FlipboardManager$SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_UPDATED)) {
      User user = FlipboardManager.instance.user;
      // The account is read here on the notifying thread, and it is null when the user has no
      // flipboard account.
      Account account = user.getAccount("flipboard");
      FlipboardManager.instance.runOnUiThread(new ProfileFragmentScrolling$SectionsAndAccountObserver$1(this, account, user));
      return;
    }

    if(accountMessage != FlipboardManager$SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_CREATED) {
      return;
    }

    FlipboardManager.instance.runOnUiThread(new ProfileFragmentScrolling$1(this.fragment));
  }
}
