/*
 * Confirmation listener for unfollowing a section. On the positive button it unfollows the
 * captured section for the current user, passing the button's followFrom as read at the moment of
 * the click.
 */
package flipboard.gui;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

class FollowButton$4 extends FLDialogAdapter {

    final FollowButton followButton;
    final Section section;

    FollowButton$4(FollowButton button, Section section) {
        followButton = button;
        this.section = section;
    }

    @Override
    public final void onPositiveButtonClicked(DialogFragment fragment) {
        FlipboardManager.instance.user.unfollowSection(section, followButton.followFrom);
    }
}
