/*
 * Shows the app's alert, error, maintenance and progress dialogs as fragments on a
 * FlipboardActivity, each under a tag so it can be found later. Every show method first checks
 * that the activity exists and is active, and otherwise returns without showing anything.
 * dismissDialog looks a dialog up by the same tag and closes it, even after the activity saved its
 * state.
 */
package flipboard.service;

import android.support.v4.app.Fragment;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogFragment;
import flipboard.gui.dialog.FLProgressDialogFragment;

/**
 * The app's standard dialogs. Nothing is shown on an activity that is not in front, since a
 * dialog fragment cannot be added after its state was saved.
 */
public class DialogHandler {

    /**
     * Title and message are set as plain strings. The dialog offers only an OK button, and
     * cancelable decides whether the user can cancel it without pressing OK.
     */
    public static void showAlertDialog(FlipboardActivity activity, String title, String message, boolean cancelable) {
        if (activity == null || !activity.isActive) {
            return;
        }
        FLAlertDialogFragment dialog = new FLAlertDialogFragment();
        dialog.title = title;
        dialog.message = message;
        dialog.setPositiveButton(R.string.ok);
        dialog.setCancelable(cancelable);
        // The tag "alert" is shared by every alert, so dismissDialog(activity, "alert") closes
        // whichever alert is showing.
        dialog.show(activity, "alert");
    }

    /**
     * "Something went wrong, try again."
     */
    public static void showGenericErrorDialog(FlipboardActivity activity) {
        if (activity == null || !activity.isActive) {
            return;
        }
        FLAlertDialogFragment dialog = new FLAlertDialogFragment();
        dialog.setTitle(R.string.dialog_generic_error_title);
        dialog.setMessage(R.string.dialog_generic_error_message);
        dialog.setPositiveButton(R.string.ok);
        dialog.show(activity, "error");
    }

    /**
     * The error dialog for a request that could not be done (the settings are still loading, a
     * fetch failed).
     */
    public static void show(FlipboardActivity activity) {
        // Shows the same dialog as showGenericErrorDialog; showDialog below does too.
        showGenericErrorDialog(activity);
    }

    public static void showDialog(FlipboardActivity activity) {
        showGenericErrorDialog(activity);
    }

    public static void showMaintenanceDialog(FlipboardActivity activity) {
        if (activity == null || !activity.isActive) {
            return;
        }
        FLAlertDialogFragment dialog = new FLAlertDialogFragment();
        dialog.setTitle(R.string.maintenance_title);
        dialog.setMessage(R.string.maintenance_message);
        dialog.setPositiveButton(R.string.ok);
        dialog.show(activity, "maintenance");
    }

    /**
     * The caller picks the tag, and passing that tag to dismissDialog later closes this progress
     * dialog.
     */
    public static void showProgressDialog(FlipboardActivity activity, String message, String tag) {
        if (activity == null || !activity.isActive) {
            return;
        }
        FLProgressDialogFragment dialog = new FLProgressDialogFragment();
        dialog.message = message;
        dialog.show(activity, tag);
    }

    public static void dismissDialog(FlipboardActivity activity, String tag) {
        // There is no isActive check here, because dismissAllowingStateLoss can close a dialog
        // even after the activity saved its state.
        if (activity == null) {
            return;
        }
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // If no fragment has that tag, or it is not an FLDialogFragment, nothing happens.
        if (fragment instanceof FLDialogFragment) {
            ((FLDialogFragment) fragment).dismissAllowingStateLoss();
        }
    }
}
