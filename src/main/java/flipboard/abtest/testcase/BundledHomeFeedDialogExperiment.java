/*
 * Assigns an eligible Home Feed user to one of three welcome-dialog groups and maps the group to a
 * dialog flavor. getTestGroup first checks BundledHomeFeedOnboarding.isEligibleForHomeFeed, then
 * buckets the user id and caches the first matching group in a static field. shouldDisplayDialog
 * combines that group with the first-launch flag, and getFlavor turns a group into the dialog
 * variant. A separate shared-preference flag records whether the user is in the topic picker flow,
 * defaulting to false.
 */
package flipboard.abtest.testcase;

import flipboard.abtest.Experiments;
import flipboard.abtest.PseudoRandom;
import flipboard.gui.HomeFeedFirstLaunchWelcomeDialogFragment;
import flipboard.gui.HomeFeedFirstLaunchWelcomeDialogFragment$Flavor;
import flipboard.service.FlipboardManager;

/**
 * Experiment that decides whether a new Home Feed user is shown a welcome dialog, and which one.
 */
public class BundledHomeFeedDialogExperiment {
    /**
     * Only a matched group is stored here; a null result is never cached, so ineligible or
     * unbucketed users repeat the eligibility check and bucketing on every call.
     */
    private static TestGroup currentGroup = null;

    public static TestGroup getTestGroup() {
        if(currentGroup != null) {
            return currentGroup;
        }

        FlipboardManager flipboardManager = FlipboardManager.instance;
        if(!BundledHomeFeedOnboarding.isEligibleForHomeFeed()) {
            return null;
        }

        String userId = flipboardManager.userId;
        for(BundledHomeFeedDialogExperiment.TestGroup group : BundledHomeFeedDialogExperiment.TestGroup.values()) {
            // Groups are tried in declaration order and the first match wins; the experiment is
            // recorded once per process, because later calls return the cached group before
            // reaching this loop.
            if(PseudoRandom.isInBucket(79, userId, 100, group.lowerBound, group.upperBound)) {
                currentGroup = group;
                Experiments.recordClientExperiment(79, group.groupId);
                return group;
            }
        }

        return null;
    }

    public static boolean shouldDisplayDialog() {
        BundledHomeFeedDialogExperiment.TestGroup group = BundledHomeFeedDialogExperiment.getTestGroup();
        return BundledHomeFeedOnboarding.isFirstLaunch() && group != null && group.displayDialog;
    }

    public static HomeFeedFirstLaunchWelcomeDialogFragment$Flavor getFlavor(BundledHomeFeedDialogExperiment.TestGroup testGroup) {
        HomeFeedFirstLaunchWelcomeDialogFragment$Flavor flavor = null;
        // CONTROL falls to the default branch and yields null; testGroup must not be null, since a
        // switch on a null enum throws NullPointerException.
        switch (testGroup) {
            case DIALOG_1:
                flavor = HomeFeedFirstLaunchWelcomeDialogFragment$Flavor.PROCEED_TO_FEED;
                break;
            case DIALOG_2:
                flavor = HomeFeedFirstLaunchWelcomeDialogFragment$Flavor.PROCEED_TO_TOPICS;
                break;
            default:
                break;
        }
        return flavor;
    }

    public static boolean isInTopicPickerFlow() {
        return FlipboardManager.instance.sharedPreferences.getBoolean (PREF_KEY_IS_IN_TOPIC_PICKER_FLOW, false);
    }

    public static void setInTopicPickerFlow(Boolean isInTopicPickerFlow) {
        FlipboardManager.instance.sharedPreferences.edit().putBoolean(PREF_KEY_IS_IN_TOPIC_PICKER_FLOW, isInTopicPickerFlow).apply();
    }

    private static final String PREF_KEY_IS_IN_TOPIC_PICKER_FLOW = "PREF_KEY_IS_IN_TOPIC_PICKER_FLOW";

    public enum TestGroup {
        CONTROL(1, 10, 1, false),
        DIALOG_1(11, 20, 2, true),
        DIALOG_2(91, 100, 3, true);

        public final int lowerBound;
        public final int upperBound;
        public final int groupId;
        public final boolean displayDialog;

        TestGroup(int lowerBound, int upperBound, int groupId, boolean displayDialog) {
            this.lowerBound = lowerBound;
            this.upperBound = upperBound;
            this.groupId = groupId;
            this.displayDialog = displayDialog;
        }
    }
}
