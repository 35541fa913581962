/*
 * Receives a broadcast that carries a user id, tuuid, logged-in service name, optional OAuth token
 * and optional news categories. It brings the app's user in line with that data. With a token, the
 * ids are first fetched asynchronously from the server; without one, the ids from the broadcast
 * are used. syncUser then either pushes the app's existing uid back or sets up a new user, follows
 * the service account and adds sections for the categories. The oauthToken field carries state
 * from onReceive into the later syncUser call.
 */
package flipboard.sstream;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import flipboard.app.FlipboardApplication;
import flipboard.model.ConfigFirstLaunch;
import flipboard.model.FLObject;
import flipboard.model.FirstRunSection;
import flipboard.service.Account;
import flipboard.service.Flap$ConvertTokenRequest;
import flipboard.service.Flap$JSONResultObserver;
import flipboard.service.Flap$TypedResultObserver;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.usage.UsageEvent$FollowFrom;
import flipboard.util.AndroidUtil;
import flipboard.util.Log;
import flipboard.util.Log$Level;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SstreamBroadcastReceiver extends BroadcastReceiver {
    public static final Log log = Log.getLog("sstream");

    /**
     * Set on every onReceive and read later by syncUser, including from the async token callback,
     * to decide whether user setup must be prepared.
     */
    private String oauthToken = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        String newUid = intent.getStringExtra("uid");
        final String newTuuid = intent.getStringExtra("tuuid");
        final String serviceName = intent.getStringExtra("logged_in_to_service");
        // Category names are lowercased with Locale.US so they can be compared with lowercased
        // section titles. They are collected only when sync_categories is true; otherwise the list
        // stays empty.
        oauthToken = intent.getStringExtra("oauth_token");

        final List<String> categories = new ArrayList<String>();
        if (intent.getBooleanExtra("sync_categories", false)) {
            ArrayList<String> intentCategories = intent.getStringArrayListExtra("news_stream_categories");
            if (intentCategories != null) {
                for (String category : intentCategories) {
                    categories.add(category.toLowerCase(Locale.US));
                }
            }
        }

        // The tuuid and token are logged only in redacted form.
        final String tuuid = Log.redact(6, newTuuid);
        final String newToken = Log.redact(6, oauthToken);
        Log.log(Log$Level.DEBUG, "api broadcast received, uid: %s, tuuid %s, serviceName %s, oauthToken %s", newUid,
                tuuid, serviceName, newToken);

        final User user = FlipboardManager.instance.user;

        // A token takes priority over uid and tuuid extras: the server converts it to userid, udid
        // and tuuid, and syncUser runs only on success. On failure the error is only logged.
        if (oauthToken != null) {
            Log.log(Log$Level.DEBUG, "Converting token to userid, session id tuple ...");
            Flap$ConvertTokenRequest tokenRequest = new Flap$ConvertTokenRequest(FlipboardManager.instance, user);
            tokenRequest.configure(oauthToken, new Flap$JSONResultObserver() {
                @Override
                public void notifySuccess(FLObject result) {
                    String userid = result.getString("userid");
                    String udid = result.getString("udid");
                    String tuuid = result.getString("tuuid");
                    Log.log(Log$Level.DEBUG, "ConvertToken success. Userid is %s", userid);
                    syncUser(user, userid, udid, tuuid, serviceName, categories);
                }

                @Override
                public void notifyFailure(String message) {
                    Log.main.warning("ConvertToken failure %s", message);
                    Log.log(Log$Level.ERROR, "ConvertToken failure %s", message);
                }
            });
        } else if (newUid != null && newTuuid != null) {
            // Handle the case when we get new user id and tuuid, but no oauth token.
            Log.log(Log$Level.DEBUG, "Received userid without authtoken, session id tuple, now sync user ...");
            // Without a token, the broadcast's uid and tuuid are used with the udid the app
            // already has.
            syncUser(user, newUid, FlipboardManager.instance.udid, newTuuid, serviceName, categories);
        } else {
            Log.log(Log$Level.ERROR, "no user info found to sync user state");
        }
    }

    final void syncUser(final User user, final String newUserId, final String udid, final String tuuid,
                        final String serviceName, final List<String> categories) {
        // An app that already has a uid keeps it. A different or null incoming uid makes the app
        // broadcast its own uid and tuuid back instead of switching. An equal uid only follows the
        // new service.
        if (user.hasUid()) {
            if (newUserId == null || !user.uid.equals(newUserId)) {
                String newUserIdToLog = Log.redact(3, newUserId);
                Log.log(Log$Level.DEBUG, "Userid synced from api is %s, but app already has userid %s, fire SStream intent to sync app userid %s",
                        newUserIdToLog, user.uid, user.uid);
                AndroidUtil.sendSstreamSync(user.uid, FlipboardManager.instance.tuuid, null);
            } else {
                followService(user, serviceName, UsageEvent$FollowFrom.sstream_default);
                Log.log(Log$Level.DEBUG, "Userid synced from api is the same as app userid. Add new service %s", serviceName);
            }
        } else {
            Log.log(Log$Level.DEBUG, "App does not have userid yet. Setting it up ...");

            // Setup is prepared here only on the uid path; the token path leaves it out.
            if (oauthToken == null) {
                FlipboardManager.instance.prepareForUserSetup();
            }

            // A null uid or the string "0" is not stored. In that case the category step below
            // still runs.
            if (newUserId != null && !newUserId.equals("0")) {
                FlipboardManager.instance.saveUser(user);
                SharedPreferences prefs = FlipboardApplication.instance.getSharedPreferences("uid-prefs", Context.MODE_PRIVATE);
                // tuuid and udid are saved to "uid-prefs" as well as set on the manager before the
                // uid is assigned. The service is followed only after fetchUserInfo succeeds;
                // failure is ignored.
                prefs.edit().putString("tuuid", tuuid).commit();
                prefs.edit().putString("udid", udid).commit();
                FlipboardManager.instance.tuuid = tuuid;
                FlipboardManager.instance.udid = udid;
                user.setUid(newUserId);
                user.fetchUserInfo(new Flap$TypedResultObserver() {

                    @Override
                    public void notifyFailure(String errorMessage) {
                    }

                    @Override
                    public void notifySuccess(Object result) {
                        // Follow the account of the service that was logged in to
                        followService(user, serviceName, UsageEvent$FollowFrom.sstream_default);
                    }
                });
            }

            // For a user without a uid, each first-run section whose lowercased title is in the
            // list is added and marked stale. An IOException while loading the first-launch config
            // skips this whole step silently.
            if (categories != null && categories.size() > 0) {
                try {
                    ConfigFirstLaunch firstLaunchConfig = FlipboardManager.instance.getFirstLaunchConfig();
                    int numberFollowedHere = 0;
                    if (!categories.isEmpty()) {
                        for (FirstRunSection frs : firstLaunchConfig.SectionsToChooseFrom) {
                            if (categories.contains(frs.title.toLowerCase())) {
                                Section section = new Section(frs, frs.title);
                                user.addSectionWithOptions(section, true, true, UsageEvent$FollowFrom.sstream_default);
                                section.stale = true;
                                numberFollowedHere++;
                            }
                        }
                        // Three or more matches are enough and no defaults are added. With, say, 2
                        // matches, addFirstRunSections is called with 2 so it can account for the
                        // ones already followed.
                        if (numberFollowedHere >= 3) {
                            return;
                        }
                    }

                    user.addFirstRunSections(firstLaunchConfig, numberFollowedHere, UsageEvent$FollowFrom.sstream_default);
                } catch (IOException e) {
                    // ignored
                }
            }
        }
    }

    /**
     * A null serviceName does nothing. Otherwise the user info is refreshed first so getAccount
     * sees the new account, then a stale section for that account's service is added. A missing
     * account or a failed fetch adds nothing.
     */
    final void followService(final User user, final String serviceName, final UsageEvent$FollowFrom usageEventFrom) {
        if (serviceName != null) {
            user.fetchUserInfo(new Flap$TypedResultObserver() {
                @Override
                public void notifySuccess(Object result) {
                    Account service = user.getAccount(serviceName);
                    if (service != null) {
                        Section section = new Section(service.userService);
                        section.stale = true;
                        user.addSection(section, usageEventFrom);
                    }
                }

                @Override
                public void notifyFailure(String errorMessage) {
                }
            });
        }
    }
}
