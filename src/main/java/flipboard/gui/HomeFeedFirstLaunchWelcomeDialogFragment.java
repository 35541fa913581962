/*
 * Welcome dialog shown on first launch. Any dismissal, including one by the button listener,
 * completes first launch. Cancelling also adds the default sections and shows a toast whose text
 * is picked by a toast experiment. The activity field must be set before cancelling, because the
 * toast and its text both come from it.
 */
package flipboard.gui;

import android.content.DialogInterface;

import flipboard.abtest.testcase.BundledHomeFeedOnboarding;
import flipboard.abtest.testcase.BundledHomeFeedToastExperiment;
import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialogFragment;

public class HomeFeedFirstLaunchWelcomeDialogFragment extends FLAlertDialogFragment {

    public HomeFeedFirstLaunchWelcomeDialogFragment$Flavor flavor;

    public FlipboardActivity activity;

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);

        BundledHomeFeedOnboarding.completeFirstLaunch();
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);

        BundledHomeFeedOnboarding.addDefaultSections();

        // The alternate text depends on the current test group; otherwise the standard home feed
        // update message is used.
        String toastMessage = BundledHomeFeedToastExperiment.shouldShowAlternateToast()
                ? BundledHomeFeedToastExperiment.getToastText(activity, BundledHomeFeedToastExperiment.getTestGroup())
                : activity.getString(R.string.section_update_home_feed_success);
        activity.getToast().show(0, toastMessage);
    }
}
