/*
 * Stops the pull-to-refresh spinner on the UI thread after notify has handled END_UPDATE.
 */
package flipboard.gui.personal;

class NotificationsFragment$4 implements Runnable {
    private final flipboard.gui.personal.NotificationsFragment fragment;

    NotificationsFragment$4(flipboard.gui.personal.NotificationsFragment notificationsFragment) {
        this.fragment = notificationsFragment;
    }

    public void run() {
        this.fragment.swipeRefreshLayout.setRefreshing(false);
    }
}
