/*
 * Supplies the text and user id that HockeyApp's crash manager attaches to a crash report. The
 * description is a few "key: value" lines read from the application, FlipboardManager and
 * NetworkManager singletons. Each singleton is checked for null first, so a report can still be
 * built when a crash comes before they exist; a missing one just leaves its lines out.
 */
package flipboard.service;

import net.hockeyapp.android.CrashManagerListener;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.io.NetworkManager;

/**
 * Crash report listener of the app: the description sent with a report is buildCrashReport(),
 * which subclasses extend with what they know about the failure.
 */
public class FlCrashListener extends CrashManagerListener {

    /**
     * The app version, device, user and screen at the time of the report.
     */
    public String buildCrashReport() {
        StringBuilder sb = new StringBuilder();
        FlipboardApplication app = FlipboardApplication.instance;
        if (app != null) {
            sb.append("version: ").append(app.getVersionInfo()).append('\n');
        }
        sb.append("device: ").append(FlipboardApplication.getDeviceModel()).append(", os ").append(FlipboardApplication.getOsVersion()).append('\n');
        FlipboardManager manager = FlipboardManager.instance;
        if (manager != null) {
            // A missing user is written as "none", and so is a missing current activity.
            sb.append("user: ").append(manager.user == null ? "none" : manager.user.uid).append('\n');
            FlipboardActivity activity = manager.currentActivity;
            // Only the activity's simple class name is recorded.
            sb.append("activity: ").append(activity == null ? "none" : activity.getClass().getSimpleName()).append('\n');
        }
        if (NetworkManager.instance != null) {
            sb.append("network: ").append(NetworkManager.instance.getNetworkTypeName()).append('\n');
        }
        return sb.toString();
    }

    @Override
    public String getDescription() {
        return buildCrashReport();
    }

    @Override
    public String getUserID() {
        FlipboardManager manager = FlipboardManager.instance;
        return manager == null || manager.user == null ? null : manager.user.uid;
    }
}
