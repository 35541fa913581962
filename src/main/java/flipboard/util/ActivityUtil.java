/*
 * Static helpers that build intents for the app's screens and start them. The section openers
 * prefer the user's own Section object for a remote id, register the passed section as pending
 * when the user has none, and pass the navigation source in a bundle. The settings and
 * magazine-creation intents get FLAG_ACTIVITY_NEW_TASK when started from a non-Activity context.
 * showFindFriends submits a usage event before opening its screen.
 */
package flipboard.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.GenericDialogFragmentActivity;
import flipboard.activities.GenericFragmentActivity;
import flipboard.activities.SettingsActivity;
import flipboard.app.R;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.usage.UsageEvent;
import flipboard.usage.UsageEvent$CommonEventData;
import flipboard.usage.UsageEvent$EventAction;
import flipboard.usage.UsageEvent$EventCategory;
import flipboard.usage.UsageEvent$FollowFrom;
import flipboard.usage.UsageEvent$SectionNavFrom;

/**
 * Opens the app's screens: sections, the people lists of a profile, and the settings pages.
 */
public class ActivityUtil {

    /**
     * The GenericFragmentActivity type of the list of a user's followers.
     */
    static final int FRAGMENT_TYPE_FOLLOWERS = 6;

    /**
     * Opens a section; one the user does not follow is kept as a pending section so the section
     * screen can find it. navFrom goes with it as the "source" of the visit.
     */
    public static void openSection(FlipboardActivity activity, Section section, String navFrom) {
        User user = FlipboardManager.instance.user;
        // When a followed section has the same remote id, that section is opened instead of the
        // object passed in.
        Section toOpen = user.findSection(section.tocSection.remoteid);
        if (toOpen == null) {
            // Registered before startActivity runs, and the same object is both registered and
            // opened.
            user.addPendingSection(section);
            toOpen = section;
        }
        Bundle sourceInfo = new Bundle();
        // Callers may pass a SectionNavFrom constant name here, as showArticles does.
        sourceInfo.putString("source", navFrom);
        activity.startActivity(toOpen.getIntent(activity, sourceInfo));
    }

    /**
     * Opens the section of that remote id, the user's own when followed, else one made of the
     * given title, service and image.
     */
    public static void openSection(FlipboardActivity activity, String remoteId, String title, String service, String imageUrl, String navFrom) {
        Section section = FlipboardManager.instance.user.findSection(remoteId);
        if (section == null) {
            // Built from the given fields with false as the last argument. The call below then
            // registers it as pending, because findSection again returns null for it.
            section = new Section(remoteId, title, service, imageUrl, false);
        }
        openSection(activity, section, navFrom);
    }

    /**
     * A placeholder magazine does not exist yet: tapping it opens the magazine creation dialog
     * under the placeholder's title.
     */
    public static void openDummyMagazine(Context context, String title) {
        Intent intent = new Intent(context, GenericDialogFragmentActivity.class);
        intent.putExtra("fragment_type", GenericDialogFragmentActivity.TYPE_CREATE_MAGAZINE);
        intent.putExtra("fragment_title", title);
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
        // an Activity, such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The articles of the signed-in user: the profile section of the Flipboard account.
     */
    public static void showArticles(FlipboardActivity activity) {
        Account account = FlipboardManager.instance.user.getAccount("flipboard");
        // Without that account nothing opens, and no error is shown.
        if (account != null) {
            // The source is the constant name "profile", which mapV1FromToV2NavFrom maps straight
            // back to the same constant.
            openSection(activity, new Section(account), UsageEvent$SectionNavFrom.profile.name());
        }
    }

    /**
     * The people following the user uid; name titles the list and count is how many there are.
     */
    public static void showFollowers(FlipboardActivity activity, String uid, String name, int count) {
        Intent intent = GenericFragmentActivity.createIntent(activity, name, FRAGMENT_TYPE_FOLLOWERS);
        intent.putExtra("uid", uid);
        intent.putExtra("follower_count", count);
        activity.startActivity(intent);
    }

    /**
     * The find-friends screen for the user uid; from tells where it was opened.
     */
    public static void showFindFriends(Activity activity, String uid, UsageEvent$FollowFrom from) {
        UsageEvent event = new UsageEvent(UsageEvent$EventAction.show_find_friends, UsageEvent$EventCategory.general);
        // The usage event is submitted before the screen opens. submit only queues it, so the
        // event may be sent later.
        event.set(UsageEvent$CommonEventData.nav_from, from);
        event.submit();
        Intent intent = GenericFragmentActivity.createIntent(activity, activity.getString(R.string.find_friends_title), GenericFragmentActivity.TYPE_FIND_FRIENDS);
        intent.putExtra("uid", uid);
        activity.startActivity(intent);
    }

    /**
     * A page of the settings (the section keys of FLPreferenceFragment).
     */
    public static void openSettingsSection(Context context, int sectionKey) {
        // No preference key is passed, so the page opens without a dialog.
        context.startActivity(createSettingsIntent(context, sectionKey, null));
    }

    /**
     * The settings page sectionKey, opened only to change the preference prefKey: its dialog is
     * shown and the page closes once a choice is made.
     */
    public static void updateSetting(Context context, int sectionKey, String prefKey) {
        context.startActivity(createSettingsIntent(context, sectionKey, prefKey));
    }

    private static Intent createSettingsIntent(Context context, int sectionKey, String prefKey) {
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.putExtra(SettingsActivity.EXTRA_SECTION_KEY, sectionKey);
        // A null prefKey leaves EXTRA_DIALOG out, which gives the plain page of
        // openSettingsSection. A non-null key adds the extra, as updateSetting does.
        if (prefKey != null) {
            intent.putExtra(SettingsActivity.EXTRA_DIALOG, prefKey);
        }
        // The same rule as in openDummyMagazine: a context that is not an Activity needs a new
        // task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
