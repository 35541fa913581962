/*
 * Receives the server's reply to removing a contributor, and then acts on it on the UI thread
 * through its own run method. The server callbacks only record the outcome and post this object to
 * the UI thread. run then either shows the failure message or removes the contributor from the
 * section and notifies the listener.
 */
package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.FLToast;
import flipboard.model.Commentary;
import flipboard.model.FLObject;
import flipboard.service.Flap$JSONResultObserver;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

/**
 * The server's answer to removing a contributor: on success the contributor leaves the section's
 * list and the listener is told, on failure the message is shown. Both happen on the UI thread.
 */
class ContributorsDialog$2 implements Flap$JSONResultObserver, Runnable {
    final Section section;
    final Commentary contributor;
    final ContributorsDialog$ContributorChangedListener listener;
    final FlipboardActivity activity;
    /**
     * Null means success. notifyFailure sets it, turning a null message into "", so that run still
     * takes the failure path.
     */
    private String failure;

    ContributorsDialog$2(Section section, Commentary contributor, ContributorsDialog$ContributorChangedListener listener,
                         FlipboardActivity activity) {
        this.section = section;
        this.contributor = contributor;
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void notifySuccess(FLObject result) {
        FlipboardManager.instance.runOnUiThread(this);
    }

    @Override
    public void notifyFailure(String message) {
        failure = message != null ? message : "";
        FlipboardManager.instance.runOnUiThread(this);
    }

    @Override
    public void run() {
        if (failure != null) {
            // Without an activity the failure is dropped silently.
            if (activity != null) {
                FLToast.showError(activity, failure);
            }
            return;
        }
        if (section.contributors != null) {
            // The contributor is removed from the section's own list, not from the dialog's
            // snapshot.
            section.contributors.remove(contributor);
        }
        if (listener != null) {
            listener.onContributorChanged(section);
        }
    }
}
