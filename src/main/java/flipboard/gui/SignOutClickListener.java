package flipboard.gui;

import android.content.ActivityNotFoundException;
import android.support.v4.app.DialogFragment;
import android.view.View;

import flipboard.activities.ContentDrawerActivity;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.service.FlipboardManager;
import flipboard.util.Format;

class SignOutClickListener implements View.OnClickListener {

    final ContentDrawerView view;
    final boolean googleReaderDisabled;

    SignOutClickListener(ContentDrawerView contentDrawerView, boolean googleReaderDisabled) {
        view = contentDrawerView;
        this.googleReaderDisabled = googleReaderDisabled;
    }

    @Override
    public void onClick(View v) {
        // Nothing happens while the manager is busy, so no second dialog or sign-out starts during
        // one in progress.
        if (FlipboardManager.instance.isBusy()) {
            return;
        }

        String serviceName = FlipboardManager.instance.getConfigService(view.serviceId).getName();
        final ContentDrawerActivity context = (ContentDrawerActivity) view.getContext();

        FLAlertDialogFragment dialog = new FLAlertDialogFragment();
        dialog.setTitle(2131689561);
        // With Google Reader disabled the positive action logs in to it again instead of signing
        // out.
        if (googleReaderDisabled) {
            dialog.message = context.getString(2131689649);
            dialog.detailMessage = context.getString(2131689648);
            dialog.setPositiveButton(2131690141);
            dialog.listener = new FLDialogAdapter() {

                @Override
                public void onPositiveButtonClicked(DialogFragment dialogFragment) {
                    FlipboardManager.instance.startServiceLogin(context, "googlereader");
                }
            };
        } else {
            dialog.message = Format.format(context.getString(2131689652), serviceName);
            dialog.setPositiveButton(2131690273);
            // Signing out of flipboard itself signs out the whole app; any other service is only
            // logged out.
            if (view.serviceId != null && view.serviceId.equals("flipboard")) {
                dialog.setDetailMessage(2131689650);
                dialog.listener = new FLDialogAdapter() {

                    @Override
                    public void onPositiveButtonClicked(DialogFragment dialogFragment) {
                        try {
                            FlipboardManager.instance.signOut(context, view.listView, true);
                        } catch (ActivityNotFoundException ignore) {
                        }
                    }
                };
            } else {
                dialog.detailMessage = Format.format(context.getString(2131689651), serviceName);
                dialog.listener = new FLDialogAdapter() {

                    @Override
                    public void onPositiveButtonClicked(DialogFragment dialogFragment) {
                        FlipboardManager.instance.logoutService(view.serviceId);
                    }
                };
            }
        }
        dialog.show(context.getSupportFragmentManager(), "sign_out");
    }
}
