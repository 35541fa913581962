package flipboard.abtest.testcase;

import flipboard.abtest.Experiments;
import flipboard.abtest.PseudoRandom;
import flipboard.app.FlipboardApplication;
import flipboard.io.UsageEventV1;
import flipboard.model.DefaultSectionInfo;
import flipboard.service.Flap;
import flipboard.service.Flap$DefaultSectionsRequest;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.usage.UsageEvent;
import flipboard.usage.UsageEvent$FollowFrom;
import flipboard.util.SharedAndroidUtil;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * Some general user-onboarding logic used for the Bundled HFU Onboarding experiment
 */
public class BundledHomeFeedOnboarding {
    /**
     * Return true if this user is eligible to go through the Home Feed onboarding funnel
     */
    public static boolean isEligibleForHomeFeed() {
        BundledHomeFeedOnboarding.TestGroup group = null;
        FlipboardManager flipboardManager = FlipboardManager.instance;
        boolean supportedDevice = SharedAndroidUtil.isSupportedDevice(flipboardManager.appContext);
        boolean isPhone = FlipboardApplication.instance.isPhone();
        if(supportedDevice && isPhone) {
            String userId = flipboardManager.userId;
            for(BundledHomeFeedOnboarding.TestGroup g : BundledHomeFeedOnboarding.TestGroup.values()) {
                // Ranges cover only buckets 1-20 of 100; the other 80 users get no group and are
                // treated as ineligible.
                if(PseudoRandom.isInBucket(76, userId, 100, g.lowerBound, g.upperBound)) {
                    group = g;
                    // Not cached, so every call records the experiment again; isFirstLaunch and
                    // the other experiments all call this method.
                    Experiments.recordClientExperiment(76, g.groupId);
                    break;
                }
            }
        }

        // Unsupported devices, tablets and users outside every bucket all return false, the same
        // as CONTROL.
        return group != null && group.takeNewUserIntoHomeFeed;
    }

    /**
     * Completes the first launch flow for this user and stops watching for the comeback reminder.
     */
    public static void completeFirstLaunch() {
        FlipboardManager.instance.sharedPreferences.edit().putBoolean(FIRST_LAUNCH_KEY, false).apply();
        // Clears the first-launch flag before unregistering, so a reminder alarm still pending
        // finds isFirstLaunch false and shows nothing.
        ComebackNotificationExperiment.unregisterObserver();
    }

    /**
     * The user has seen the home feed past its first page, which ends the first launch flow.
     */
    public static void markSeen() {
        completeFirstLaunch();
    }

    /**
     * Sets the first launch flow for this user.
     */
    public static void setFirstLaunch(Boolean firstLaunch) {
        // A null argument throws NullPointerException on unboxing.
        FlipboardManager.instance.sharedPreferences.edit().putBoolean(FIRST_LAUNCH_KEY, firstLaunch).apply();
    }

    /**
     * Whether or not the user is at the first launch phase of a Home Feed onboarding funnel
     */
    public static boolean isFirstLaunch() {
        // The flag defaults to false, so first launch only holds after setFirstLaunch(true) and
        // while the user is still eligible.
        return isEligibleForHomeFeed() && FlipboardManager.instance.sharedPreferences.getBoolean(FIRST_LAUNCH_KEY, false);
    }

    /**
     * Fetches the default sections and adds those for the current locale (falling back to the
     * language, then to English) to the user's TOC.
     */
    public static void addDefaultSections() {
        FlipboardManager flipboardManager = FlipboardManager.instance;
        Flap$DefaultSectionsRequest request = new Flap$DefaultSectionsRequest(flipboardManager);

        request.configure(new Flap$TypedResultObserver<Map<String, ArrayList<DefaultSectionInfo>>>() {
            @Override
            public void notifySuccess(Map<String, ArrayList<DefaultSectionInfo>> response) {
                // Tries the full locale first, e.g. "en_US", then its language "en", then "en"
                // itself.
                String locale = Locale.getDefault().toString();
                String newLocale = Locale.getDefault().getLanguage();
                if (!response.containsKey(locale)) {
                    if (response.containsKey(newLocale)) {
                        locale = newLocale;
                    } else {
                        locale = "en";
                    }
                }
                // Null when the response lacks even "en", which makes the loop throw
                // NullPointerException.
                ArrayList<DefaultSectionInfo> list = response.get(locale);
                for (int i = 0; i < list.size(); i++) {
                    DefaultSectionInfo defaultSectionInfo = list.get(i);
                    Section section = new Section(defaultSectionInfo.remoteid, defaultSectionInfo.title, "flipboard", defaultSectionInfo.imageURL, false);
                    // Only the final addSection gets true here, so that flag fires once after the
                    // whole batch is added.
                    boolean lastSection = i == list.size() - 1;
                    FlipboardManager.instance.user.addSection(section, true, lastSection, UsageEvent$FollowFrom.default_toc);
                }
            }

            @Override
            public void notifyFailure(final String str) {
                UsageEventV1.recordCount("unwanted.bundled_homefeed_onboarding_default_sections_not_added");
            }
        });
    }

    private static enum TestGroup {
        CONTROL(1, 10, 1, false),
        BUNDLED(11, 20, 2, true);

        public final int lowerBound;
        public final int upperBound;
        public final int groupId;
        public final boolean takeNewUserIntoHomeFeed;

        TestGroup(int lowerBound, int upperBound, int groupId, boolean takeNewUserIntoHomeFeed) {
            this.lowerBound = lowerBound;
            this.upperBound = upperBound;
            this.groupId = groupId;
            this.takeNewUserIntoHomeFeed = takeNewUserIntoHomeFeed;
        }
    }

    private static final String FIRST_LAUNCH_KEY = "in_home_feed_first_launch";
}
