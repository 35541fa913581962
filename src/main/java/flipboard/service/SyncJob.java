/*
 * With no network, start() only shows an error toast. Otherwise it builds a single update request
 * for all non-placeholder sections, attaches a callback that shows the maintenance notice, and
 * enqueues the request after storing it as the manager's pending task.
 */
package flipboard.service;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLToast;
import flipboard.io.NetworkManager;
import flipboard.util.Callback;

import java.util.List;

/**
 * Fetches the given sections now, whatever their age (the "force refresh" and "fetch for
 * offline" actions).
 */
public class SyncJob {
    final FlipboardActivity activity;
    final List<Section> sections;

    public SyncJob(FlipboardActivity activity, List<Section> sections) {
        this.activity = activity;
        this.sections = sections;
    }

    public final void start() {
        if (!NetworkManager.instance.isConnected()) {
            FLToast.showError(activity, activity.getString(R.string.load_icons_not_network));
            return;
        }
        final FlipboardManager manager = FlipboardManager.instance;
        Flap$UpdateRequest request = manager.createUpdateRequest(manager.user, true);
        // a 418 answer (maintenance) reaches the callback
        request.callback = new Callback<Object>() {
            @Override
            public void onResult(Object result) {
                manager.showDownForMaintenance();
            }
        };
        // added becomes true if any addSection call returns true. If the list is empty, holds only
        // placeholders, or no section is accepted, nothing is enqueued and pendingTask is left as
        // it was.
        boolean added = false;
        for (Section section : sections) {
            if (!section.meta.isPlaceHolder) {
                added |= request.addSection(section, null, null);
            }
        }
        if (added) {
            manager.pendingTask = request;
            request.enqueue();
        }
    }
}
