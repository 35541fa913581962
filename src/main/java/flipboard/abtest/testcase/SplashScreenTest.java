/*
 * Decides, once per call, whether the current user sees the splash screen, based on their bucket
 * in client test 81. When the user is in a test group, the group is also reported to Experiments.
 */
package flipboard.abtest.testcase;

import flipboard.abtest.Experiments;
import flipboard.abtest.PseudoRandom;
import flipboard.service.FlipboardManager;

/**
 * Client test 81: whether a signed-in returning user who reaches the first-run screen gets the
 * splash instead of the cover alone. Users outside the test's buckets 1-20 keep the cover.
 */
public class SplashScreenTest {

    /**
     * Goes through the groups in declared order. The first group whose range holds the user's
     * bucket is recorded, and its showSplash value is returned.
     */
    public static boolean isEnabled() {
        String userId = FlipboardManager.instance.userId;
        for (TestGroup group : TestGroup.values()) {
            if (PseudoRandom.isInBucket(81, userId, 100, group.lowerBound, group.upperBound)) {
                Experiments.recordClientExperiment(81, group.groupId);
                return group.showSplash;
            }
        }
        // Buckets 21-100 match no group, so nothing is recorded for those users.
        return false;
    }

    /**
     * The bucket ranges are inclusive and do not overlap, so a user matches at most one group.
     */
    public enum TestGroup {
        CONTROL(1, 10, 1, false),
        SPLASH(11, 20, 2, true);

        public final int lowerBound;
        public final int upperBound;
        public final int groupId;
        public final boolean showSplash;

        TestGroup(int lowerBound, int upperBound, int groupId, boolean showSplash) {
            this.lowerBound = lowerBound;
            this.upperBound = upperBound;
            this.groupId = groupId;
            this.showSplash = showSplash;
        }
    }
}
