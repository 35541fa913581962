/*
 * Buckets an eligible Home Feed user into one of four toast groups and picks the toast string for
 * a group. getTestGroup checks eligibility, then returns the first group whose range matches the
 * user id; nothing is cached, so the experiment is recorded on every call.
 * shouldShowAlternateToast is true only for the three treatment groups, and getToastText resolves
 * a group to a string resource.
 */
package flipboard.abtest.testcase;

import android.content.Context;

import flipboard.abtest.Experiments;
import flipboard.abtest.PseudoRandom;
import flipboard.app.R;
import flipboard.service.FlipboardManager;

/**
 * Experiment that decides which toast text is shown to new Home Feed users.
 */
public class BundledHomeFeedToastExperiment {
    public static String getToastText(Context context, TestGroup group) {
        // group must be non-null, because switching on a null enum throws NullPointerException;
        // CONTROL and the default branch both use the standard Home Feed toast.
        switch (group) {
            case TREATMENT_1: return context.getString(R.string.create_or_publish_near_you);
            case TREATMENT_2: return context.getString(R.string.collaborate_with_others_around_world);
            case TREATMENT_3: return context.getString(R.string.publish_your_own_magazine);
            case CONTROL: return context.getString(R.string.home_feed_toast);
            default: return context.getString(R.string.home_feed_toast);
        }
    }

    public static boolean shouldShowAlternateToast() {
        BundledHomeFeedToastExperiment.TestGroup group = getTestGroup();
        return group != null && group.showAlternateToast;
    }

    public static TestGroup getTestGroup() {
        FlipboardManager flipboardManager = FlipboardManager.instance;
        if (!BundledHomeFeedOnboarding.isEligibleForHomeFeed()) {
            return null;
        }

        String userId = flipboardManager.userId;
        for (TestGroup group : TestGroup.values()) {
            if (PseudoRandom.isInBucket(82, userId, 100, group.lowerBound, group.upperBound)) {
                Experiments.recordClientExperiment(82, group.groupId);
                return group;
            }
        }

        // Reached when the user's bucket matches none of the ranges, which together span 1 to 40.
        return null;
    }

    public enum TestGroup {
        CONTROL(1, 10, 1, false),
        TREATMENT_1(11, 20, 2, true),
        TREATMENT_2(21, 30, 3, true),
        TREATMENT_3(31, 40, 4, true);

        TestGroup(int lowerBound, int upperBound, int groupId, boolean showAlternateToast) {
            this.lowerBound = lowerBound;
            this.upperBound = upperBound;
            this.groupId = groupId;
            this.showAlternateToast = showAlternateToast;
        }

        public final int lowerBound;
        public final int upperBound;
        public final int groupId;
        public final boolean showAlternateToast;
    }

}
