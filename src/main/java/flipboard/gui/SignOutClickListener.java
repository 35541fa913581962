/*
 * Handles the drawer's action button by showing one of three confirmation dialogs for the drawer's
 * service. When Google Reader is disabled the dialog offers to log in to it. For Flipboard's own
 * account it signs out of the app, and for any other service it logs out of that service. Clicks
 * are ignored while the manager is busy. The drawer's context must be a ContentDrawerActivity and
 * its serviceId must be set.
 */
package flipboard.gui;

import android.content.ActivityNotFoundException;
import android.support.v4.app.DialogFragment;
import android.view.View;

import flipboard.activities.ContentDrawerActivity;
import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.service.FlipboardManager;
import flipboard.util.Format;

class SignOutClickListener implements View.OnClickListener {

    final ContentDrawerView view;
    /**
     * Chosen by ContentDrawerView.configureActionButton; it selects the log-in dialog over the
     * sign-out dialogs.
     */
    final boolean googleReaderDisabled;

    SignOutClickListener(ContentDrawerView contentDrawerView, boolean googleReaderDisabled) {
        view = contentDrawerView;
        this.googleReaderDisabled = googleReaderDisabled;
    }

    @Override
    public void onClick(View v) {
        // No dialog is shown while another manager operation is running.
        if (FlipboardManager.instance.isBusy()) {
            return;
        }

        // The service name is looked up for every branch, so a serviceId with no config service
        // entry fails here.
        String serviceName = FlipboardManager.instance.getConfigService(view.serviceId).getName();
        final ContentDrawerActivity context = (ContentDrawerActivity) view.getContext();

        FLAlertDialogFragment dialog = new FLAlertDialogFragment();
        dialog.setTitle(R.string.cancel);
        if (googleReaderDisabled) {
            dialog.message = context.getString(R.string.google_reader_disabled_message);
            dialog.detailMessage = context.getString(R.string.google_reader_disabled_detail);
            dialog.setPositiveButton(R.string.log_in);
            dialog.listener = new FLDialogAdapter() {

                @Override
                public void onPositiveButtonClicked(DialogFragment dialogFragment) {
                    FlipboardManager.instance.startServiceLogin(context, "googlereader");
                }
            };
        } else {
            dialog.message = Format.format(context.getString(R.string.sign_out_service_format), serviceName);
            dialog.setPositiveButton(R.string.sign_out);
            // The Flipboard account gets its own detail text and a full sign-out; every other
            // service uses the formatted detail and logs out only that service.
            if (view.serviceId != null && view.serviceId.equals("flipboard")) {
                dialog.setDetailMessage(R.string.sign_out_flipboard_detail);
                dialog.listener = new FLDialogAdapter() {

                    @Override
                    public void onPositiveButtonClicked(DialogFragment dialogFragment) {
                        try {
                            // The sign-out is passed the drawer's list view; an
                            // ActivityNotFoundException it throws is ignored, so the dialog simply
                            // closes.
                            FlipboardManager.instance.signOut(context, view.listView, true);
                        } catch (ActivityNotFoundException ignore) {
                        }
                    }
                };
            } else {
                dialog.detailMessage = Format.format(context.getString(R.string.sign_out_service_detail_format), serviceName);
                dialog.listener = new FLDialogAdapter() {

                    @Override
                    public void onPositiveButtonClicked(DialogFragment dialogFragment) {
                        FlipboardManager.instance.logoutService(view.serviceId);
                    }
                };
            }
        }
        // The fixed tag identifies this dialog in the activity's fragment manager.
        dialog.show(context.getSupportFragmentManager(), "sign_out");
    }
}
