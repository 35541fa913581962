/*
 * Button listener for the first-launch welcome dialog. It marks the topic picker flow, opens
 * GenericFragmentActivity with the value 11, and dismisses the dialog. Dismissing then completes
 * first launch through onDismiss.
 */
package flipboard.gui;

import android.content.Intent;
import android.view.View;

import flipboard.abtest.testcase.BundledHomeFeedDialogExperiment;
import flipboard.activities.GenericFragmentActivity;

public class HomeFeedFirstLaunchWelcomeDialogFragment$1 implements View.OnClickListener {
    final HomeFeedFirstLaunchWelcomeDialogFragment fragment;

    public HomeFeedFirstLaunchWelcomeDialogFragment$1(HomeFeedFirstLaunchWelcomeDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        BundledHomeFeedDialogExperiment.setInTopicPickerFlow(Boolean.TRUE);
        // The fragment's activity field must be set before this click, since it is used without a
        // check.
        Intent intent = GenericFragmentActivity.createIntent(fragment.activity, null, 11);
        fragment.activity.startActivity(intent);
        fragment.dismiss();
    }
}
