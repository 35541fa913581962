/*
 * Applies a prepared item list to the fragment's adapter on the UI thread, then shows or hides the
 * empty-state text according to the flag that populateItems computed.
 */
package flipboard.gui.personal;

import android.content.res.Resources;
import android.view.View;

import java.util.List;

import flipboard.app.R;

class NotificationsFragment$3 implements Runnable {
    private final List items;
    private final flipboard.gui.personal.NotificationsFragment fragment;
    private final boolean showEmptyState;
    private final Resources resources;

    NotificationsFragment$3(flipboard.gui.personal.NotificationsFragment notificationsFragment, List list, boolean showEmptyState, Resources resources) {
        this.fragment = notificationsFragment;
        this.items = list;
        this.showEmptyState = showEmptyState;
        this.resources = resources;
    }

    public void run() {
        flipboard.gui.personal.NotificationsFragment notificationsFragment = this.fragment;
        List list = this.items;
        boolean showEmptyState = this.showEmptyState;
        Resources resources = this.resources;
        // The adapter always gets the new list, even an empty one, so older rows are replaced
        // before the empty message appears.
        notificationsFragment.adapter.setItems(list);
        // When the flag is set, the text is reloaded from resources before being made visible;
        // otherwise it is only hidden and keeps its last content.
        if (showEmptyState) {
            notificationsFragment.emptyStateText.setText(resources.getString(R.string.notifications_empty));
            notificationsFragment.emptyStateText.setVisibility(View.VISIBLE);
            return;
        }
        notificationsFragment.emptyStateText.setVisibility(View.GONE);
    }
}
