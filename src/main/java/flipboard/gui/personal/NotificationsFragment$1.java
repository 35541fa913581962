/*
 * Rebuilds the fragment's content on the UI thread, replacing whatever rootFrame holds with a
 * fresh view chosen by the current user's state.
 */
package flipboard.gui.personal;

import android.view.LayoutInflater;
import android.view.View;

class NotificationsFragment$1 implements Runnable {
    private final flipboard.gui.personal.NotificationsFragment fragment;

    NotificationsFragment$1(flipboard.gui.personal.NotificationsFragment notificationsFragment) {
        this.fragment = notificationsFragment;
    }

    public void run() {
        flipboard.gui.personal.NotificationsFragment notificationsFragment = this.fragment;
        // A detached fragment has no activity to inflate with, so the rebuild is skipped.
        if (notificationsFragment.getActivity() != null) {
            // The view is inflated without attaching, so it has to be added to rootFrame
            // explicitly.
            View view = notificationsFragment.createContentView(LayoutInflater.from(notificationsFragment.getActivity()), notificationsFragment.rootFrame);
            notificationsFragment.rootFrame.removeAllViews();
            notificationsFragment.rootFrame.addView(view);
        }
    }
}
