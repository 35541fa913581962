/*
 * Starts the service's login screen when the user confirms the relogin dialog. Only the positive
 * button is overridden, so the dialog's other callbacks keep FLDialogAdapter's behaviour.
 */
package flipboard.service;

import android.content.Intent;
import android.support.v4.app.DialogFragment;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.gui.dialog.FLDialogAdapter;

/**
 * Listener of the relogin dialog: the positive button opens the login screen of the service.
 */
class ReloginDialogListener extends FLDialogAdapter {
    final FlipboardManager manager;
    final String serviceName;
    final FlipboardActivity activity;

    ReloginDialogListener(FlipboardManager manager, String serviceName, FlipboardActivity activity) {
        this.manager = manager;
        this.serviceName = serviceName;
        this.activity = activity;
    }

    @Override
    public void onPositiveButtonClicked(DialogFragment dialog) {
        Intent intent = new Intent(activity, ServiceLoginActivity.class);
        // The "service" extra names the service to log in to, and the second extra records that
        // this login came from a relogin prompt.
        intent.putExtra("service", serviceName);
        intent.putExtra("extra_content_discovery_from_source", "usageSocialLoginOriginRelogin");
        activity.startActivity(intent);
    }
}
