/*
 * Builds one of seven settings screens inside a PreferenceFragment, chosen by the integer section
 * key that newInstance stores in the arguments. onCreate inflates that screen's XML, removes rows
 * that do not apply, adds rows built at runtime (linked service accounts, push-notification
 * checkboxes, per-log checkboxes) and fills summaries through updateSummary or bindPreference.
 * Taps arrive in onPreferenceTreeClick, which either starts another activity or settings section
 * or opens an FLAlertDialog. Those dialog handlers write to the shared "flipboard_settings"
 * preferences, refresh the affected summary and often offer an app restart. The content-guide
 * picker is driven by a remote-file observer that loadContentGuide registers and onDestroy
 * removes, and pending push-notification edits are sent to the user only in onDestroy.
 */
package flipboard.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.WindowManager;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLEditText;
import flipboard.gui.UrlDrawable;
import flipboard.gui.dialog.FLAlertDialog;
import flipboard.gui.dialog.FLProgressDialogFragment;
import flipboard.gui.settings.FLCheckBoxPreference;
import flipboard.gui.settings.FLPreference;
import flipboard.io.DownloadManager;
import flipboard.io.NetworkManager;
import flipboard.io.UsageManagerV1;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.ConfigContentGuide;
import flipboard.model.ConfigEdition;
import flipboard.model.ConfigService;
import flipboard.model.FLObject;
import flipboard.model.SectionPageTemplate;
import flipboard.model.UserState;
import flipboard.model.UserState$MutedAuthor;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.RemoteWatchedFile;
import flipboard.service.Section;
import flipboard.service.SyncJob;
import flipboard.service.User;
import flipboard.util.ActivityUtil;
import flipboard.util.AndroidUtil;
import flipboard.util.Format;
import flipboard.util.HelpshiftHelper;
import flipboard.util.JavaUtil;
import flipboard.util.Log;
import flipboard.widget.FlipboardWidgetManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FLPreferenceFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {
    /**
     * True when the VM heap limit exceeds 63 MiB (63 × 1024 × 1024 = 66,060,288 bytes); the
     * advanced screen uses it both as the default for animated GIFs and to decide whether that row
     * is shown at all.
     */
    public static final boolean highMemory = Runtime.getRuntime().maxMemory() > 63 * 1024 * 1024;
    /**
     * Keys of the labs experiments.
     */
    private static final String[] labKeys = new String[] {
            "always_allow_rotation",
            "detail_to_detail_on_phone",
            "pref_key_toolbar_lab"
    };
    /**
     * Resolved once when the class loads; used to seed and reset the API server preference and as
     * the fallback when nothing is stored.
     */
    public static final String defaultServerUrl = FlipboardManager.getDefaultServerBaseUrl();
    /**
     * Merged into the stored server list every time showServerUrlDialog opens, so these rows stay
     * in the picker even after Reset empties the stored set.
     */
    public static final HashSet<String> presetServerUrls = new HashSet<String>(Arrays.asList("https://prod.service.example",
            "https://laika.service.example", "https://bogus.service.example", "https://crystal.service.example", "https://china.service.example",
            "https://staging.service.example", "https://beta.service.example", "https://prodfosho.service.example"));
    /**
     * Plays the same role as presetServerUrls for the ad server picker in showAdServerUrlDialog.
     */
    public static final HashSet<String> presetAdServerUrls = new HashSet<String>(Arrays.asList("https://ad-beta.service.example",
            "https://ad.service.example"));
    /**
     * Rows of the locale picker. The first label stands for no override and the last opens a
     * free-text editor; FLPreferenceFragmentLocaleListener recognises both by these exact strings,
     * so changing the text here alone changes behaviour.
     */
    public static final String[] localeOptions = new String[]{"System Provided", "en_US", "en_UK", "en_AU", "en_CA", "fr_FR", "de_DE",
            "es_ES", "it_IT", "nl_NL", "ja_JP", "zh_CN", "zh_TW", "zh_HK", "ko_KR", "pt_BR", "pt_PT", "Custom..."};
    /**
     * Row 0 clears the location override and any other row stores a fixed address; the dialog
     * picks its preselected row by whether NetworkManager.locationOverride is null.
     */
    public static final String[] locationOptions = new String[]{"No Override", "China"};
    /**
     * context and activity hold the same object, set in onCreate; the cast there requires a
     * FlipboardActivity host, and the cache section (key 3) additionally casts it to
     * SettingsActivity.
     */
    Context context;
    FlipboardActivity activity;
    /**
     * Opened on the "flipboard_settings" file, the same name given to the PreferenceManager in
     * onCreate, so values persisted by the XML preferences and values written directly through
     * this field land in one store.
     */
    SharedPreferences prefs;
    /**
     * Handle returned by watchRemoteFile and the observer registered on it; both are kept so
     * loadContentGuide can swap the observer and onDestroy can detach it.
     */
    RemoteWatchedFile contentGuideFile;
    RemoteWatchedFile.Observer contentGuideObserver;
    /**
     * Working copy of the user's push-notification flags, loaded for section 1; checkbox clicks
     * edit it and set notificationsChanged, and onDestroy uploads it only when that flag is true.
     */
    FLObject notificationSettings;
    boolean notificationsChanged;
    final FlipboardManager flipboardManager = FlipboardManager.instance;
    /**
     * Becomes true at the end of onCreate. bindPreference runs summaryListener during onCreate, so
     * while this is false the listener only fills summaries and skips saving app mode and showing
     * restart prompts.
     */
    boolean created = false;
    /**
     * True when the fragment was opened to show one preference's dialog directly; the widget, data
     * and content-guide handlers then set RESULT_OK and finish the activity after a choice instead
     * of returning to the list.
     */
    boolean fromDialog = false;
    /**
     * Stays false until the first pref_font_size notification, which comes from bindPreference
     * during onCreate; only later changes make summaryListener call refreshFontSize.
     */
    boolean fontSizeChanged = false;


    /**
     * Section page template forced from the developer settings; null when no template is forced.
     */
    public static SectionPageTemplate forcedTemplate;

    /**
     * Packs the section key (0 to 6, dispatched by onCreate to the general, notifications,
     * advanced, cache, developer, tools and logs XML screens in that order) and an optional
     * preference key whose dialog should open straight away.
     */
    public static FLPreferenceFragment newInstance(int sectionKey, String dialog) {
        FLPreferenceFragment f = new FLPreferenceFragment();
        Bundle args = new Bundle(1);
        args.putInt("pref_section_key", sectionKey);
        args.putString("pref_dialog", dialog);
        f.setArguments(args);
        return f;
    }

    /**
     * Selects and tailors the screen for the section key; keys outside 0 to 6 add no preferences.
     * When a dialog key was passed, fromDialog is set and the row is handled as if tapped, so that
     * key must name a row on the loaded screen because onPreferenceTreeClick reads its key at
     * once.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);
        context = getActivity();
        activity = (FlipboardActivity) context;
        prefs = context.getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE);

        PreferenceManager preferenceManager = getPreferenceManager();
        // Points the framework's own persistence at the same file as prefs; without it the XML
        // preferences would read and write the default shared-preferences file instead.
        preferenceManager.setSharedPreferencesName("flipboard_settings");

        Bundle args = getArguments();
        int key = args.getInt("pref_section_key");
        String dialog = args.getString("pref_dialog");
        switch (key) {
            case 0:
                addPreferencesFromResource(R.xml.preference_screen_general);
                PreferenceCategory accountCategory = (PreferenceCategory) findPreference("pref_cat_general");

                // The about row's summary carries version details; tapping it opens AboutActivity.
                Preference aboutPref = findPreference("pref_about");
                updateSummary(aboutPref);

                Preference editProfilePref = findPreference("pref_edit_profile");
                Preference signupPref = findPreference("pref_sign_up");
                Preference signinPref = findPreference("pref_sign_in");
                Preference signoutPref = findPreference("pref_sign_out");
                // Anonymous users keep sign-up and sign-in, signed-in users keep edit-profile and
                // sign-out; the other pair is removed from the category.
                if (flipboardManager.user.isAnonymous()) {
                    accountCategory.removePreference(editProfilePref);
                    accountCategory.removePreference(signoutPref);
                } else {
                    accountCategory.removePreference(signupPref);
                    accountCategory.removePreference(signinPref);
                }

                PreferenceCategory optionsCategory = (PreferenceCategory) findPreference("pref_cat_options");
                Preference readLaterPref = findPreference("pref_read_later");
                updateSummary(readLaterPref);
                Preference contentGuide = findPreference("pref_international_content_guides");
                // Regional builds drop the content-guide row; other builds start watching the
                // guide file without forcing the picker, so the summary can be filled once the
                // file loads.
                if (FlipboardManager.regionalBuild) {
                    optionsCategory.removePreference(contentGuide);
                } else {
                    loadContentGuide(false);
                }

                // Binding triggers summaryListener once, which applies the font scale at startup
                // without refreshing the activity, since fontSizeChanged is still false.
                Preference fontPref = findPreference("pref_font_size");
                bindPreference(fontPref);

                Preference mutePref = findPreference("pref_muted_sources");
                updateSummary(mutePref);

                // Widget, data and cache summaries are computed by updateSummary from their
                // managers and prefs, not from stored preference values.
                Preference widgetPref  = findPreference("pref_widget_updates");
                updateSummary(widgetPref);

                Preference dataSetting = findPreference("pref_reduce_data");
                updateSummary(dataSetting);

                // App mode is offered on this screen only when the hidden showAppMode flag is set;
                // binding it also applies the stored orientation through summaryListener.
                ListPreference appModePref = (ListPreference) findPreference("pref_app_mode");
                boolean showAppModePreference = prefs.getBoolean("showAppMode", false);
                if (showAppModePreference) {
                    bindPreference(appModePref);
                } else {
                    optionsCategory.removePreference(appModePref);
                }

                Preference cachePref = findPreference("pref_content_cache");
                updateSummary(cachePref);

                accountCategory = (PreferenceCategory) findPreference("pref_cat_account_settings");
                // Keeps only services that have a settings class named flipboard.settings plus the
                // id with its first letter upper-cased; for example an id "news" is probed as
                // flipboard.settings.News. The list stays null when no such class is found.
                List<ConfigService> allServices = flipboardManager.getConfigServices();
                List<ConfigService> configServices = null;
                for (ConfigService service : allServices) {
                    String className = Format.format("flipboard.settings.%s%s",
                            service.id.substring(0, 1).toUpperCase(),
                            service.id.substring(1));
                    try {
                        Class.forName(className);
                        if (configServices == null) {
                            configServices = new ArrayList<>();
                        }
                        configServices.add(service);
                    } catch (ClassNotFoundException e) {
                        // no settings screen for this service
                    }
                }
                boolean serviceAdded = false;
                if (configServices != null && !configServices.isEmpty()) {
                    // A row is added for each kept service except "flipboard" and except those the
                    // user has no account for; tapping it opens ServiceSettingsActivity through
                    // the activity with request code 10, passing the service name, id and profile
                    // details.
                    for (final ConfigService service : configServices) {
                        if ("flipboard".equals(service.id) || flipboardManager.user.getAccount(service.id) == null) {
                            continue;
                        }
                        final Account account = flipboardManager.user.getAccount(service.id);
                        FLPreference pref = new FLPreference(context);
                        pref.setTitle(service.getName());
                        pref.setSummary(account.profile.screenname);
                        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                Intent intent = new Intent(activity, ServiceSettingsActivity.class);
                                intent.putExtra("account_name", service.getName());
                                intent.putExtra("account_image", account.profile.getProfileImage());
                                intent.putExtra("account_username", account.profile.screenname);
                                intent.putExtra("account_id", service.id);
                                activity.startActivityForResult(intent, 10);
                                return true;
                            }
                        });
                        pref.setIcon(new UrlDrawable(this.getResources(), service.getIcon()));
                        accountCategory.addPreference(pref);
                        serviceAdded = true;
                    }
                }
                // accountCategory now refers to the account-settings category; it is taken off the
                // screen when no service row was added, so no empty header remains.
                if (!serviceAdded) {
                    PreferenceScreen frontPage = (PreferenceScreen) findPreference("preference_screen_general");
                    frontPage.removePreference(accountCategory);
                }

                // Internal builds keep the internal category, and the labs entry is disabled with
                // an explanatory summary only if labKeys is empty. Other builds remove the whole
                // internal category.
                if (flipboardManager.internalBuild) {
                    if (labKeys.length == 0) {
                        Preference lab = findPreference("pref_key_labs");
                        lab.setEnabled(false);
                        lab.setSummary("No labs available right now");
                    }
                } else {
                    // hide the internal settings unless this is an internal build
                    PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference("preference_screen_general");
                    preferenceScreen.removePreference((PreferenceCategory) findPreference("pref_cat_internal"));
                }
                break;
            case 1:
                addPreferencesFromResource(R.xml.preference_screen_notifications);
                loadNotificationSettings();
                break;
            case 2:
                addPreferencesFromResource(R.xml.preference_screen_advanced);
                PreferenceCategory advancedCategory = (PreferenceCategory) findPreference("pref_cat_advanced");

                Preference gif = findPreference("animate_gifs");
                // Low-memory devices lose the GIF row entirely, so animation cannot be switched on
                // from this screen.
                gif.setDefaultValue(highMemory);
                if (!highMemory) {
                    advancedCategory.removePreference(gif);
                }

                Preference fullscreen = findPreference("fullscreen");
                // The fragment itself handles this change so the window's fullscreen flag follows
                // the checkbox immediately.
                fullscreen.setOnPreferenceChangeListener(this);

                // The offline-fetch row is removed on every device.
                advancedCategory.removePreference(findPreference("pref_fetch_for_offline"));
                break;
            case 3:
                addPreferencesFromResource(R.xml.preference_screen_cache);
                Preference status = findPreference("pref_content_cache_status");
                // The status summary combines bytes in the cache, the number of cached files, and
                // cache bytes plus free space on the cache's volume; for example 100 MB cached
                // with 900 MB free reports 1000 MB as the space the cache could reach.
                File fetchLocation = DownloadManager.instance.cacheDirectory;
                long cachedFiles = DownloadManager.instance.cachedBytes;
                String cachedFilesUsage = JavaUtil.formatBytes(cachedFiles);
                String numCachedFiles = String.valueOf(DownloadManager.instance.cachedFileCount);
                long cacheSize = AndroidUtil.getAvailableSpace(fetchLocation);
                String spaceRemaining = JavaUtil.formatBytes(cachedFiles + cacheSize);
                status.setSummary(Format.format(getString(R.string.cache_status_summary), cachedFilesUsage, numCachedFiles, spaceRemaining));
                // Both cache choices are bound so their summaries show the stored value; the lines
                // after this set orientation fields on the host SettingsActivity, so this section
                // can only be shown by that activity.
                bindPreference(findPreference("cache_location"));
                bindPreference(findPreference("cache_size"));
                ((SettingsActivity) activity).orientationMode = 2;
                ((SettingsActivity) activity).defaultOrientation = -1;
                ((SettingsActivity) activity).overridesOrientation = true;
                break;
            case 4:
                addPreferencesFromResource(R.xml.preference_screen_developer);
                Preference server = findPreference("server_baseurl");
                // Each URL preference is seeded with its default before binding, because
                // bindPreference falls back to an empty string and would otherwise show a blank
                // summary.
                if (!prefs.contains("server_baseurl")) {
                    prefs.edit().putString("server_baseurl", defaultServerUrl).apply();
                }
                bindPreference(server);

                Preference flipmag = findPreference("flipmag_proxy_server");
                if (!prefs.contains("flipmag_proxy_server")) {
                    prefs.edit().putString("flipmag_proxy_server", "http://cdn.service.example/mag-beta/mag").apply();
                }
                bindPreference(flipmag);

                Preference adServer = findPreference("adserver_baseurl");
                if (!prefs.contains("adserver_baseurl")) {
                    prefs.edit().putString("adserver_baseurl", defaultAdServerUrl()).apply();
                }
                bindPreference(adServer);

                Preference locale = findPreference("locale_override");
                updateSummary(locale);

                Preference location = findPreference("location_override");
                updateSummary(location);

                Preference feed = findPreference("override_rss_html");
                updateSummary(feed);

                // In this section app mode is bound unconditionally, unlike the general screen
                // where it depends on showAppMode.
                Preference appMode = findPreference("pref_app_mode");
                bindPreference(appMode);

                Preference textOverride = findPreference("pref_key_text_override");
                bindPreference(textOverride);

                Preference flipOrientation = findPreference("pref_key_flip_orientation");
                bindPreference(flipOrientation);

                Preference forcedTemplatePref = findPreference("pref_key_force_section_template");
                updateSummary(forcedTemplatePref);
                break;
            case 5:
                addPreferencesFromResource(R.xml.preference_screen_tools);
                break;
            case 6:
                addPreferencesFromResource(R.xml.preference_screen_logs);
                loadLogSettings();
                break;
        }
        created = true;

        if (dialog != null) {
            fromDialog = true;
            onPreferenceTreeClick(getPreferenceScreen(), findPreference(dialog));
        }
    }

    /**
     * Detaches the content-guide observer so the remote file stops calling into this fragment, and
     * sends the notification flags to the user only if a checkbox was clicked since they were
     * loaded.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (contentGuideFile != null && contentGuideObserver != null) {
            contentGuideFile.removeObserver(contentGuideObserver);
            contentGuideFile = null;
            contentGuideObserver = null;
        }
        if (notificationsChanged) {
            flipboardManager.user.setPushNotificationSettings(notificationSettings);
        }
    }

    /**
     * Builds one checkbox per key in the app config's PushNotificationSettings list, titled with
     * the localized string for that key and checked from the user's stored flag. A missing
     * settings object becomes an empty FLObject so lookups still work; a null config list adds no
     * rows. Clicks only edit the in-memory notificationSettings; the upload waits for onDestroy.
     */
    private void loadNotificationSettings() {
        notificationSettings = flipboardManager.user.getPushNotificationSettings();
        if (notificationSettings == null) {
            notificationSettings = new FLObject();
        }
        PreferenceCategory notifCategory = (PreferenceCategory) findPreference("pref_cat_notifications");
        List<String> settingsList = flipboardManager.getAppConfig().PushNotificationSettings;
        if (settingsList != null) {
            for (String setting: settingsList) {
                FLCheckBoxPreference pref = new FLCheckBoxPreference(context);
                pref.setKey(setting);
                pref.setTitle(flipboardManager.getLocalizedString(setting));
                pref.setChecked(notificationSettings.getBoolean(setting));
                pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        CheckBoxPreference pref = (CheckBoxPreference) preference;
                        // Each click flips the stored value. If the key is not stored yet, the
                        // opposite of the checkbox's already toggled state is used as the current value.
                        boolean enabled = !notificationSettings.getBoolean(pref.getKey(), !pref.isChecked());
                        notificationSettings.set(pref.getKey(), enabled);
                        notificationsChanged = true;
                        return true;
                    }
                });
                notifCategory.addPreference(pref);
            }
        }
    }

    /**
     * Adds a checkbox, unchecked by default, for every log name Log reports. The key gets the
     * pref_key_log_ prefix so onPreferenceChange recognises it, and the title is the bare log
     * name, which that handler passes to Log.getLog.
     */
    private void loadLogSettings() {
        PreferenceCategory notifCategory = (PreferenceCategory) findPreference("pref_cat_key_configure_logs");
        List<String> logs = Log.getLogNames();
        for (String log : logs) {
            FLCheckBoxPreference pref = new FLCheckBoxPreference(context);
            pref.setKey("pref_key_log_" + log);
            pref.setTitle(log);
            pref.setDefaultValue(false);
            pref.setOnPreferenceChangeListener(this);
            notifCategory.addPreference(pref);
        }
    }

    /**
     * Re-derives one summary by key; dialog handlers here and FLPreferenceFragmentLocaleListener
     * call it after they change a value.
     */
    void refreshPreference(String key) {
        Preference p = findPreference(key);
        updateSummary(p);
    }

    /**
     * Computes a summary from live app state rather than from the preference's own value. Every
     * listed key assigns summary before the shared setSummary at the end, except pref_about, which
     * sets its own summary and returns; unknown keys return without changing anything.
     */
    @SuppressWarnings("SuspiciousMethodCalls")
    private void updateSummary(Preference pref) {
        final String summary;
        FlipboardManager fm = FlipboardManager.instance;
        switch (pref.getKey()) {
            case "pref_about":
                try {
                    // Shows the app name, the version name and, after a comma, the version code;
                    // if the package cannot be found the error is logged and the summary is left
                    // as it was.
                    PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    String version = pInfo.versionName;
                    int code = pInfo.versionCode;
                    pref.setSummary(Format.format("%s %s, %d", getString(R.string.app_name), version, code));
                } catch (PackageManager.NameNotFoundException e) {
                    FlipboardActivity.log.error(e);
                }
                return;
            case "pref_read_later":
                User u = fm.user;
                StringBuilder sb = new StringBuilder();
                // Lists, comma-separated and in readLaterServices order, each read-later service
                // the user has an account for; with none linked the summary is the localized
                // "none" string.
                for (ConfigService service: fm.readLaterServices) {
                    if (u.getAccount(service.id) != null) {
                        if (sb.length() > 0) {
                            sb.append(", ");
                        }
                        sb.append(service.getName());
                    }
                }
                if (sb.length() == 0) {
                    sb.append(getResources().getString(R.string.none));
                }
                summary = sb.toString();
                break;
            case "pref_international_content_guides":
                // Shows the selected content-guide edition's name, or the default label while no
                // edition is known.
                summary = fm.contentGuideEdition != null ? fm.contentGuideEdition.displayName :
                        getResources().getString(R.string.content_guide_default);
                break;
            case "pref_muted_sources":
                // Counts authors muted everywhere plus those muted for the cover-stories section;
                // mutes for other sections are not counted, and either list may be absent.
                // Example: 2 global and 1 cover-stories mute give 3 and the plural string; exactly
                // 1 uses the singular string; 0 falls to the no-one string.
                UserState state = fm.user.getUserState();
                int numMuted = 0;
                if (state.state.data != null) {
                    if (state.state.data.mutedAuthors != null) {
                        numMuted += state.state.data.mutedAuthors.size();
                    }
                    if (state.state.data.mutedAuthorsForSectionIdentifiers != null) {
                        List<UserState$MutedAuthor> coverAuthors = state.state.data.mutedAuthorsForSectionIdentifiers.get(Section.coverStoriesRemoteId);
                        if (coverAuthors != null) {
                            numMuted += coverAuthors.size();
                        }
                    }
                }
                if (numMuted > 0) {
                    summary = Format.format(getResources().getString(numMuted==1 ? R.string.stats_zero_one_plural : R.string.stats_zero_many_plural), numMuted);
                } else {
                    summary = getResources().getString(R.string.intro_title_no_one);
                }
                break;
            case "pref_widget_updates":
                // Thresholds on the widget interval in milliseconds: above 36,000,000 (ten hours)
                // shows the manual label, any other positive value the hourly label, and zero or
                // negative the daily label.
                long mills = FlipboardWidgetManager.getInstance().getUpdateInterval();
                if (mills > 36000000L) {
                    summary = getResources().getString(R.string.widget_pref_updates_manual);
                } else if (mills > 0) {
                    summary = getResources().getString(R.string.widget_pref_updates_hourly);
                } else {
                    summary = getResources().getString(R.string.widget_pref_updates_daily);
                }
                break;
            case "pref_reduce_data":
                // Regional builds use a different label for the disabled state; an unrecognised
                // setting leaves the summary null, which clears it.
                switch (NetworkManager.instance.mobileDataSetting) {
                    case "enabled":
                        summary = getString(R.string.data_reduction_enabled);
                        break;
                    case "ondemand":
                        summary = getString(R.string.data_reduction_ondemand);
                        break;
                    case "disabled":
                        summary = FlipboardManager.regionalBuild ? getString(R.string.data_reduction_disabled_DEBUG) : getString(R.string.data_reduction_disabled);
                        break;
                    default:
                        summary = null;
                        break;
                }
                break;
            case "pref_content_cache":
                // Falls back to external storage and 128MB when nothing is stored, giving the
                // external-storage label followed by ", 128MB".
                String cacheLocation = prefs.getString("cache_location", "external");
                String cacheSize = prefs.getString("cache_size", "128MB");
                String summaryLocation = "external".equals(cacheLocation) ? getResources().getString(R.string.storage_location_external) :
                        getResources().getString(R.string.storage_location_internal);
                summary = summaryLocation + ", " + cacheSize;
                break;
            case "locale_override":
                // Without a stored override the summary reads System Provided, matching row 0 of
                // the locale picker.
                summary = prefs.getString("locale_override", "System Provided");
                break;
            case "location_override":
                // Any stored value is reported as China, since the only value the location dialog
                // writes is the fixed address for that option.
                summary = prefs.getString("location_override", null) == null ? "Disabled" : "China";
                break;
            case "override_rss_html":
                // Shows the stored override, otherwise the app config's template URL, otherwise a
                // localhost placeholder.
                summary = prefs.getString("override_rss_html", flipboardManager.getAppConfig().FeedTemplateHTMLURLString != null ?
                        flipboardManager.getAppConfig().FeedTemplateHTMLURLString : "http://localhost/template.html");
                break;
            case "pref_key_force_section_template":
                if (FLPreferenceFragment.forcedTemplate == null) {
                    summary = "Not forced";
                } else {
                    summary = FLPreferenceFragment.forcedTemplate.name;
                }
                break;
            default:
                return;
        }
        pref.setSummary(summary);
    }

    /**
     * Dispatches taps by key. The general and section-navigation cases, plus sign-out and cache
     * clearing, return true at once; the widget, data, offline, tools and developer cases break
     * out and return false. Only request code 4 (mute screen) has a matching refresh in
     * onActivityResult.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        Intent intent;
        switch (preference.getKey()) {
            // general

            case "pref_about":
                intent = new Intent(context, AboutActivity.class);
                startActivity(intent);
                return true;
            case "pref_help":
                HelpshiftHelper.showHelp(activity, (String) null);
                return true;
            case "pref_edit_profile":
                intent = new Intent(context, UpdateAccountActivity.class);
                startActivityForResult(intent, 7747);
                return true;
            case "pref_sign_up":
                intent = new Intent(context, CreateAccountActivity.class);
                startActivity(intent);
                return true;
            case "pref_sign_in":
                intent = new Intent(context, LoginActivity.class);
                startActivity(intent);
                return true;
            case "pref_sign_out":
                // The sign-out confirmation calls flipboardManager.signOut only from its positive
                // button; cancel just closes the dialog.
                final FLAlertDialog.Builder builder = new FLAlertDialog.Builder(context)
                        .setTitle(Format.format(getString(R.string.sign_out_service_format), "Folio"))
                        .setPositiveButton(R.string.more_connect_confirm_signout, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                flipboardManager.signOut(activity);
                            }
                        })
                        .setNegativeButton(R.string.button_cancel, null)
                        .setMessage(R.string.flip_sign_out_dialog_title);
                builder.show();
                return true;
            case "pref_read_later":
                intent = new Intent(context, ReadLaterActivity.class);
                startActivity(intent);
                return true;
            case "pref_international_content_guides":
                loadContentGuide(true);
                return true;
            case "pref_notification_settings":
                // Opens the notifications section (key 1) as its own settings screen.
                ActivityUtil.openSettingsSection(context, 1);
                return true;
            case "pref_muted_sources":
                intent = new Intent(context, MuteActivity.class);
                startActivityForResult(intent, 4);
                return true;

            // advanced

            case "pref_advanced":
                ActivityUtil.openSettingsSection(context, 2);
                return true;
            case "pref_content_cache":
                ActivityUtil.openSettingsSection(context, 3);
                return true;
            case "pref_content_cache_clear":
                // Clearing runs only after confirmation; a second dialog then offers an immediate
                // restart through LaunchActivity, or Later, which leaves the app running.
                final FLAlertDialog.Builder clearDialog = new FLAlertDialog.Builder(context)
                .setTitle(R.string.content_cache_clear_dialog_title)
                .setMessage(R.string.content_cache_clear_dialog_message)
                .setNegativeButton(R.string.button_cancel, null)
                .setPositiveButton(R.string.button_clear, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        DownloadManager.instance.clearCache(false);
                        new FLAlertDialog.Builder(context)
                                .setMessage("Restart required for settings change.")
                                .setNegativeButton("Later", null)
                                .setPositiveButton("Restart", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        FlipboardApplication.restartApp(context, new Intent(context, LaunchActivity.class));
                                    }
                                }).show();
                    }
                });
            clearDialog.show();
            return true;
            case "pref_widget_updates":
                // Nothing opens when widgets are disabled. The current interval picks the
                // preselected row: zero selects row 0, a negative value or one under 7,200,000 ms
                // selects row 1, and anything longer selects row 2; for example a one-hour
                // interval (3,600,000 ms) preselects row 1.
                if (!flipboardManager.widgetsDisabled) {
                    final FlipboardWidgetManager manager = FlipboardWidgetManager.getInstance();
                    long updateInterval = manager.getUpdateInterval();
                    int which;
                    if (updateInterval < 0) {
                        which = 1;
                    } else if (updateInterval == 0) {
                        which = 0;
                    } else if (updateInterval < 7200000L) {
                        which = 1;
                    } else {
                        which = 2;
                    }

                    // The labels come from an array resource whose row order must match the 0/1/2
                    // mapping used both for preselection and in the click handler.
                    final FLAlertDialog.Builder intervalBuilder = new FLAlertDialog.Builder(context).setTitle(R.string.widget_pref_updates_title);
                    intervalBuilder.setSingleChoiceItems(intervalBuilder.context.getResources().getTextArray(R.array.widget_automatic_update_interval_list),
                            which, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Row 1 maps to AlarmManager.INTERVAL_HOUR, row 2 to
                                    // INTERVAL_HALF_DAY and any other row to 0; the alarm is set,
                                    // the summary refreshed, and a direct-dialog launch finishes
                                    // with RESULT_OK.
                                    long interval;
                                    switch (which) {
                                        case 1:
                                            interval = AlarmManager.INTERVAL_HOUR;
                                            break;
                                        case 2:
                                            interval = AlarmManager.INTERVAL_HALF_DAY;
                                            break;
                                        default:
                                            interval = 0;
                                    }
                                    manager.setUpdateAlarm(interval, true);
                                    refreshPreference("pref_widget_updates");
                                    if (fromDialog) {
                                        activity.setResult(Activity.RESULT_OK);
                                        activity.finish();
                                    }
                                }
                            });
                    intervalBuilder.show();
                }
                break;
            case "pref_reduce_data":
                // Rows 0, 1 and 2 correspond to enabled, ondemand and disabled in both directions;
                // an unknown current value preselects nothing (-1). Regional builds show a
                // different label array, which must keep the same three-row order.
                String[] options = FlipboardManager.regionalBuild ?
                        getResources().getStringArray(R.array.data_reduction_settings_DEBUG) :
                        getResources().getStringArray(R.array.data_reduction_settings);
                int selected;
                switch (NetworkManager.instance.mobileDataSetting) {
                    case "enabled":
                        selected = 0;
                        break;
                    case "ondemand":
                        selected = 1;
                        break;
                    case "disabled":
                        selected = 2;
                        break;
                    default:
                        selected = -1;
                        break;
                }

                FLAlertDialog.Builder reduceDataBuilder = new FLAlertDialog.Builder(context)
                        .setTitle(R.string.data_reduction_title)
                        .setSingleChoiceItems(options, selected, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        NetworkManager.instance.setMobileDataSetting("enabled");
                                        break;
                                    case 1:
                                        NetworkManager.instance.setMobileDataSetting("ondemand");
                                        break;
                                    case 2:
                                        NetworkManager.instance.setMobileDataSetting("disabled");
                                        break;
                                }
                                refreshPreference("pref_reduce_data");
                                if (fromDialog) {
                                    activity.setResult(Activity.RESULT_OK);
                                    activity.finish();
                                }
                            }
                        });
                reduceDataBuilder.show();
                break;
            case "pref_fetch_for_offline":
                // Starts a sync over all of the user's sections, run from this activity.
                SyncJob job = new SyncJob(activity, flipboardManager.user.sections);
                job.start();
                break;

            // tools

            case "pref_tools":
                ActivityUtil.openSettingsSection(context, 4);
                break;
            case "pref_key_labs":
                ActivityUtil.openSettingsSection(context, 5);
                break;
            case "pref_key_requests_log":
                intent = GenericFragmentActivity.createIntent(context, "Request Log", 3);
                startActivity(intent);
                break;
            case "pref_key_configure_logs":
                ActivityUtil.openSettingsSection(context, 6);
                break;

            // developer

            case "server_baseurl":
                showServerUrlDialog();
                break;
            case "flipmag_proxy_server":
                final FLEditText proxy = new FLEditText(context);
                proxy.setInputType(208);
                proxy.setSingleLine(true);
                proxy.setHorizontallyScrolling(false);
                proxy.setMaxLines(Integer.MAX_VALUE);
                String currentFlipMagProxy = prefs.getString("flipmag_proxy_server", "http://cdn.service.example/mag-beta/mag");
                proxy.setText(currentFlipMagProxy);
                final FLAlertDialog.Builder flipMagDialog = new FLAlertDialog.Builder(context)
                        .setTitle(R.string.enter_flipmag_server_url).setView(proxy).setPositiveButton(R.string.button_set, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String value = proxy.getText().toString().trim().replace(" ", "");
                                prefs.edit().putString("flipmag_proxy_server", value).apply();
                                summaryListener.onPreferenceChange(findPreference("flipmag_proxy_server"), value);
                            }
                        })
                        .setNegativeButton(R.string.button_cancel, null)
                        .setNeutralButton(R.string.restore_defaults, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                prefs.edit().putString("flipmag_proxy_server", "http://cdn.service.example/mag-beta/mag").apply();
                                summaryListener.onPreferenceChange(findPreference("flipmag_proxy_server"), "http://cdn.service.example/mag-beta/mag");
                            }
                        })
                        .keepOpenOnItemClick();
                flipMagDialog.show();
                break;
            case "adserver_baseurl":
                showAdServerUrlDialog();
                break;
            case "locale_override":
                showLocaleDialog();
                break;
            case "location_override":
                // Preselects row 1 when NetworkManager already has an override and row 0
                // otherwise; a choice updates both the stored preference and NetworkManager at
                // once, so no restart is offered.
                String override = NetworkManager.instance.locationOverride == null ? "No Override" : "China";
                int index = 0;
                for (int i = 0; i < locationOptions.length; i++) {
                    if (locationOptions[i].equals(override)) {
                        index = i;
                    }
                }
                FLAlertDialog.Builder locationDialog = new FLAlertDialog.Builder(context)
                        .setTitle(R.string.location_dialog_title)
                        .setSingleChoiceItems(locationOptions, index, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    prefs.edit().remove("location_override").apply();
                                    NetworkManager.instance.locationOverride = null;
                                } else {
                                    // an address located in China
                                    prefs.edit().putString("location_override", "58.14.0.0").apply();
                                    NetworkManager.instance.locationOverride = "58.14.0.0";
                                }
                                refreshPreference("location_override");
                            }
                        });
                locationDialog.show();
                break;
            case "override_rss_html":
                // Starts from the stored override or blank text, hinting the placeholder URL. OK
                // with empty text removes the key, so the summary falls back to the config URL;
                // Restore defaults shows the config URL in the field but also removes the key
                // rather than storing it.
                final FLEditText editText = new FLEditText(getActivity());
                String currentValue = prefs.getString("override_rss_html", "");
                editText.setText(currentValue);
                editText.setHint("http://localhost/template.html");
                final FLAlertDialog.Builder templateDialog = new FLAlertDialog.Builder(context).setTitle(R.string.enter_css_template_url).setView(editText).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String newValue = editText.getText().toString().trim().replace(" ", "");
                                if (newValue.isEmpty()) {
                                    prefs.edit().remove("override_rss_html").apply();
                                } else {
                                    editText.setText(newValue);
                                    prefs.edit().putString("override_rss_html", newValue).apply();
                                }
                                refreshPreference("override_rss_html");
                            }
                        })
                        .setNeutralButton(R.string.restore_defaults, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                editText.setText(flipboardManager.getAppConfig().FeedTemplateHTMLURLString);
                                prefs.edit().remove("override_rss_html").apply();
                                refreshPreference("override_rss_html");
                            }
                        }).setNegativeButton(R.string.button_cancel, null);
                templateDialog.show();
                break;
            case "pref_key_crash":
                // Throws on purpose; the exception escapes the click handler uncaught.
                throw new RuntimeException("Test crash");
            case "pref_key_update_prompt":
                flipboardManager.showUpdatePrompt(activity);
                break;
            case "pref_key_rate_prompt":
                flipboardManager.showRatePrompt(activity);
                break;
            case "pref_key_force_section_template":
                showForcedTemplateDialog();
                break;
            case "pref_key_wipe_hints_usage":
                // Reports how many cached usage events were removed, e.g. "Removed 12 cached
                // events".
                int deleted = UsageManagerV1.instance.clearCachedEvents();
                activity.getToastHelper().show(R.drawable.statusbar_icon_success, Format.format("Removed %d cached events", deleted));
                break;
            case "pref_key_toolbar_lab":
                intent = new Intent(activity, TestActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Handles the fullscreen checkbox and the per-log checkboxes added by loadLogSettings.
     * Returning true lets the framework store the new value; other keys return false, which
     * rejects the change.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        switch (preference.getKey()) {
            case "fullscreen":
                if ((Boolean) newValue) {
                    activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                return true;
            default:
                // Log rows are recognised by their key prefix and looked up by title, which
                // loadLogSettings set to the bare log name.
                if (preference.getKey().contains("pref_key_log_")) {
                    Log.getLog(preference.getTitle().toString()).setEnabled((boolean) newValue);
                    return true;
                }
                return false;
        }
    }

    /**
     * Attaches summaryListener and calls it once with the stored string (empty when absent) so the
     * summary, and for app mode and font size the side effects, reflect the saved value before any
     * user change.
     */
    private void bindPreference(Preference preference) {
        preference.setOnPreferenceChangeListener(summaryListener);
        summaryListener.onPreferenceChange(preference,
                prefs.getString(preference.getKey(), ""));
    }

    /**
     * Shows a ListPreference's entry label for the value or, if the value matches no entry, clears
     * the summary; other preferences show the raw string. Dialog handlers also call it directly
     * after writing prefs themselves. It returns true in every case, so framework-driven changes
     * are stored.
     */
    final Preference.OnPreferenceChangeListener summaryListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            String stringValue = value.toString();
            if (preference instanceof ListPreference) {
                int index = ((ListPreference) preference).findIndexOfValue(stringValue);
                preference.setSummary(index >= 0 ? ((ListPreference) preference).getEntries()[index] : null);
            } else {
                preference.setSummary(stringValue);
            }

            // restart is required for changes in some of these preferences, so warn first
            switch (preference.getKey()) {
                case "pref_app_mode":
                    // During initial binding the value came from prefs already, so it is written
                    // back only after creation. Mode 0 locks portrait; any other mode, including
                    // the default 2 when unset, lets the user rotate.
                    if (created) {
                        prefs.edit().putString("pref_app_mode", stringValue).apply();
                    }
                    int mode = Integer.parseInt(prefs.getString("pref_app_mode", "2"));
                    if (mode == 0) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                    }

                    // Compares tablet mode before and after loadAppMode re-reads prefs; a restart
                    // is offered only when a change after creation flips it.
                    boolean previousTabletMode = FlipboardApplication.instance.tabletMode;
                    FlipboardApplication.instance.loadAppMode(prefs);
                    if (created && previousTabletMode != FlipboardApplication.instance.tabletMode) {
                        new FLAlertDialog.Builder(context)
                                .setMessage("Restart required for settings change.")
                                .setNegativeButton("Later", null)
                                .setPositiveButton("Restart", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        FlipboardApplication.restartApp(context, new Intent(context, LaunchActivity.class));
                                    }
                                }).show();
                    }
                    break;
                case "pref_font_size":
                    // Font scale is reapplied on every call; the visible refresh waits for the
                    // second call, because the first comes from bindPreference in onCreate.
                    FlipboardApplication.instance.applyFontScale();
                    if (fontSizeChanged) {
                        activity.refreshFontSize();
                    }
                    fontSizeChanged = true;
                    break;
                case "pref_key_text_override":
                    // A restart is offered on each change after creation; the initial bind shows
                    // nothing.
                    if (created) {
                        new FLAlertDialog.Builder(context)
                                .setMessage("Restart required for settings change.")
                                .setNegativeButton("Later", null)
                                .setPositiveButton("Restart", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        FlipboardApplication.restartApp(context, new Intent(context, LaunchActivity.class));
                                    }
                                }).show();
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * A signed-out result from ServiceSettingsActivity is checked before the request code, so it
     * refreshes the read-later summary whatever request started it; otherwise codes 2 and 4
     * refresh the cache and muted summaries.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == ServiceSettingsActivity.RESULT_SIGNED_OUT) {
            refreshPreference("pref_read_later");
        } else if (requestCode == 2) {
            refreshPreference("pref_content_cache");
        } else if (requestCode == 4) {
            refreshPreference("pref_muted_sources");
        }
    }

    /**
     * Registers a fresh observer on contentGuide.json, removing the previous one first so only one
     * is active. With forceReload false, a loaded guide is handed to FlipboardManager and the
     * summary refreshed; with true, the guide fills the edition picker. Picking an edition saves
     * its language and locale, refreshes the remote file and calls this method again with false,
     * whose load closes the progress dialog.
     */
    @SuppressWarnings("ConstantConditions")
    private void loadContentGuide(final boolean forceReload) {
        if (contentGuideFile != null) {
            contentGuideFile.removeObserver(contentGuideObserver);
        }
        contentGuideObserver = new RemoteWatchedFile.Observer() {
            @Override
            public final void onFileLoaded(String name, byte[] bytes, boolean fromCache) {
                // A guide that fails to parse or has no editions is reported as a load failure,
                // and neither branch below runs.
                final ConfigContentGuide guide = JsonSerializationWrapper.fromBytes(bytes, ConfigContentGuide.class);
                if (guide == null || (guide != null && guide.editions == null)) {
                    Log.main.info("Failed to load valid content guide, it or its sections is null");
                    // the error text is loaded before the failure is reported
                    getString(R.string.content_guide_load_failed);
                    FlipboardManager.notifyLoadFailed();
                    return;
                }

                if (forceReload) {
                    // The forced observer removes itself at once so later updates of the file do
                    // not reopen the picker; the dialog is built in a runnable posted through
                    // postOnUiThread.
                    contentGuideFile.removeObserver(contentGuideObserver);
                    flipboardManager.postOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // show dialog
                            final List<ConfigEdition> list = guide.editions;
                            // A synthetic first row with the sentinel values language_system and
                            // locale_system stands for the system default; the pick handler turns
                            // that pair into removal of the stored content-guide keys.
                            ConfigEdition edition = new ConfigEdition();
                            edition.displayName = getString(R.string.system_default_edition);
                            edition.language = "language_system";
                            edition.locale = "locale_system";
                            list.add(0, edition);
                            CharSequence[] strings = new CharSequence[list.size()];
                            int i = 0;
                            int selected = 0;
                            // The preselected row is the last edition flagged currentEdition, or
                            // row 0 (the system default) when none is flagged; a null display name
                            // is shown as an empty label.
                            for (ConfigEdition theEdition : list) {
                                strings[i] = theEdition.displayName != null ? theEdition.displayName : "";
                                if (theEdition.currentEdition) {
                                    selected = i;
                                }
                                i++;
                            }

                            final ConfigEdition current = list.get(selected);
                            FLAlertDialog.Builder builder = new FLAlertDialog.Builder(context)
                                    .setTitle(R.string.content_guide_picker_title)
                                    .setSingleChoiceItems(strings, selected,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    ConfigEdition selectedEdition = list.get(which);
                                                    // Only the flags on these in-memory objects are
                                                    // swapped; the chosen language and locale are what
                                                    // get persisted below.
                                                    current.currentEdition = false;
                                                    selectedEdition.currentEdition = true;

                                                    final FLProgressDialogFragment progressDialog = new FLProgressDialogFragment();
                                                    progressDialog.setMessage(R.string.download_progress_message);
                                                    progressDialog.show(activity.getSupportFragmentManager(), "progress");
                                                    // Executing pending transactions now makes the
                                                    // progress fragment findable by its "progress" tag
                                                    // when the non-forced load later tries to dismiss
                                                    // it.
                                                    activity.getSupportFragmentManager().executePendingTransactions();

                                                    FlipboardManager manager = flipboardManager;
                                                    String language = selectedEdition.language;
                                                    String locale = selectedEdition.locale;
                                                    SharedPreferences.Editor editor = manager.sharedPreferences.edit();
                                                    if (language.equals("language_system") && locale.equals("locale_system")) {
                                                        editor.remove("content_guide_language").remove("content_guide_locale");
                                                    } else {
                                                        editor.putString("content_guide_language", language).putString("content_guide_locale", locale);
                                                    }
                                                    editor.apply();
                                                    // The remote-file map is read under its own lock,
                                                    // and the file is refreshed only if it is being
                                                    // watched.
                                                    synchronized (manager.remoteWatchedFiles) {
                                                        if (manager.remoteWatchedFiles.get("contentGuide.json") != null) {
                                                            manager.remoteWatchedFiles.get("contentGuide.json").refresh();
                                                        }
                                                    }
                                                    // Registers a non-forced observer, which closes the
                                                    // progress dialog and updates the summary once the
                                                    // refreshed guide arrives.
                                                    loadContentGuide(false);
                                                }
                                            });
                            builder.show();
                        }
                    });
                } else {
                    // Stores the editions, then on the UI thread dismisses any progress dialog,
                    // refreshes the summary, and finishes with RESULT_OK only for a direct-dialog
                    // launch that had a progress dialog, that is, after a pick.
                    flipboardManager.setContentGuideEditions(guide.editions);
                    flipboardManager.postOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FLProgressDialogFragment dialog = (FLProgressDialogFragment)
                                    activity.getSupportFragmentManager().findFragmentByTag("progress");
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            refreshPreference("pref_international_content_guides");
                            if (fromDialog && dialog != null) {
                                activity.setResult(Activity.RESULT_OK);
                                activity.finish();
                            }
                        }
                    });
                }
            }

            @Override
            public final void onFileFailed(String reason) {
                // Failure and maintenance callbacks only log and report through FlipboardManager;
                // the picker does not open.
                FlipboardActivity.log.warning("fail loading sections.json: %s", reason);
                getString(R.string.content_guide_load_failed);
                FlipboardManager.notifyLoadFailed();
            }

            @Override
            public final void onFileMaintenance(String reason) {
                FlipboardActivity.log.warning("fail loading sections.json, maintenance: %s", reason);
                flipboardManager.handleMaintenance();
            }
        };
        contentGuideFile = flipboardManager.watchRemoteFile("contentGuide.json", contentGuideObserver);
    }

    /**
     * Offers stored server URLs plus presets and a custom entry, sorted alphabetically; the item
     * handler opens the custom editor for row 0. Set saves the selected URL and the merged list,
     * updates the summary and offers a restart only when the choice differs from the current URL;
     * Reset restores the default and empties the stored list.
     */
    final void showServerUrlDialog() {
        // show a list of previously entered urls, plus presets
        Set<String> storedUrls = prefs.getStringSet("server_base_urls", new HashSet<String>());
        storedUrls.addAll(presetServerUrls); // make sure all presets available
        final String currentUrl = prefs.getString("server_baseurl", defaultServerUrl);
        // The array is one longer than the set, so the URLs fill the front and the last slot is
        // free for the custom label before sorting.
        final String[] origItems = storedUrls.toArray(new String[storedUrls.size() + 1]);
        final Set<String> finalOrigItems = storedUrls;
        origItems[origItems.length - 1] = getString(R.string.CUSTOM);
        Arrays.sort(origItems);
        // indexOf returns -1 when the current URL is not in the list, which shows no row
        // preselected.
        int origIndex = Arrays.asList(origItems).indexOf(currentUrl);
        new FLAlertDialog.Builder(context).setTitle(R.string.enter_server_url).setSingleChoiceItems(origItems, origIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {
                if (which == 0) {
                    dialog.dismiss();
                    final FLEditText urlText = new FLEditText(context);
                    urlText.setInputType(208);
                    urlText.setSingleLine(true);
                    urlText.setHorizontallyScrolling(false);
                    urlText.setMaxLines(Integer.MAX_VALUE);
                    urlText.setText("https://.service.example");
                    urlText.setSelection(8);
                    final FLAlertDialog.Builder builder = new FLAlertDialog.Builder(context).setTitle(R.string.custom_server_url_dialog_title)
                            .setView(urlText)
                            .setPositiveButton(R.string.button_add, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The new URL is added to the stored set and saved with its
                                    // size; when this editor is dismissed the list is rebuilt and
                                    // reopened, so the new entry appears.
                                    final Set<String> storedUrls = prefs.getStringSet("server_base_urls", new HashSet<String>());
                                    storedUrls.add(urlText.getText().toString().trim().replace(" ", ""));
                                    prefs.edit().remove("server_base_urls").putStringSet("server_base_urls", storedUrls)
                                            .putInt("server_base_urls_size", storedUrls.size()).apply();
                                }
                            }).setNegativeButton(R.string.button_cancel, null)
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    showServerUrlDialog();
                                }
                            });
                    builder.show();
                }
            }
        }).setPositiveButton(R.string.button_set, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int id) {
                final int selectedIndex = ((FLAlertDialog) dialogInterface).getSelectedIndex();
                final String selectedUrl = origItems[selectedIndex];
                if (!selectedUrl.equals(currentUrl)) {
                    prefs.edit().putString("server_baseurl", selectedUrl).putStringSet("server_base_urls", finalOrigItems)
                            .putInt("server_base_urls_size", finalOrigItems.size()).apply();
                    summaryListener.onPreferenceChange(findPreference("server_baseurl"), selectedUrl);
                    // ask for a restart
                    new FLAlertDialog.Builder(context)
                            .setMessage("Restart required for settings change.")
                            .setNegativeButton("Later", null)
                            .setPositiveButton("Restart", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    FlipboardApplication.restartApp(context, new Intent(context, LaunchActivity.class));
                                }
                            }).show();
                }
            }
        }).setNegativeButton(R.string.button_cancel, null).setNeutralButton(R.string.reset, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Reset stores the default URL and an empty stored list; the presets reappear next
                // time because they are merged in when the dialog opens.
                prefs.edit().putString("server_baseurl", defaultServerUrl).putStringSet("server_base_urls",
                        new HashSet<String>()).putInt("server_base_urls_size", 0).apply();
                summaryListener.onPreferenceChange(findPreference("server_baseurl"), defaultServerUrl);
                new FLAlertDialog.Builder(context)
                        .setMessage("Restart required for settings change.")
                        .setNegativeButton("Later", null)
                        .setPositiveButton("Restart", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                FlipboardApplication.restartApp(context, new Intent(context, LaunchActivity.class));
                            }
                        }).show();
            }
        }).keepOpenOnItemClick().show();
    }

    final void showAdServerUrlDialog() {
        // show a list of previously entered urls, plus presets
        Set<String> origAdServerUrls = prefs.getStringSet("ad_server_base_urls", new HashSet<String>());
        origAdServerUrls.addAll(presetAdServerUrls); // make sure all presets available
        final String currentUrl = prefs.getString("adserver_baseurl", defaultAdServerUrl());
        final String[] origItems = origAdServerUrls.toArray(new String[origAdServerUrls.size() + 1]);
        origItems[origItems.length - 1] = getString(R.string.CUSTOM);
        final Set<String> finalOrigItems = origAdServerUrls;
        Arrays.sort(origItems);
        int origIndex = Arrays.asList(origItems).indexOf(currentUrl);
        new FLAlertDialog.Builder(context).setTitle(R.string.enter_ad_server_url).setSingleChoiceItems(origItems, origIndex,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, final int which) {
                        if (which == 0) {
                            dialogInterface.dismiss();
                            final FLEditText urlText = new FLEditText(context);
                            urlText.setInputType(208);
                            urlText.setSingleLine(true);
                            urlText.setHorizontallyScrolling(false);
                            urlText.setMaxLines(Integer.MAX_VALUE);
                            urlText.setText("http://.service.example");
                            urlText.setSelection(7);
                            final FLAlertDialog.Builder builder = new FLAlertDialog.Builder(context).setTitle(R.string.custom_server_url_dialog_title)
                                    .setView(urlText)
                                    .setPositiveButton(R.string.button_add, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    final Set<String> serverUrls = prefs.getStringSet("ad_server_base_urls", new HashSet<String>());
                                                    serverUrls.add(urlText.getText().toString().trim().replace(" ", ""));
                                                    prefs.edit().remove("ad_server_base_urls").putStringSet("ad_server_base_urls", serverUrls)
                                                            .putInt("ad_server_base_urls_size", serverUrls.size()).apply();
                                                }
                                            }).setNegativeButton(R.string.button_cancel, null)
                                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            showAdServerUrlDialog();
                                        }
                                    });
                            builder.show();
                        }
                    }
                }
        ).setPositiveButton(R.string.button_set, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int id) {
                final int selectedIndex = ((FLAlertDialog) dialogInterface).getSelectedIndex();
                final String selectedUrl = origItems[selectedIndex];
                if (!selectedUrl.equals(currentUrl)) {
                    prefs.edit().putString("adserver_baseurl", selectedUrl).putStringSet("ad_server_base_urls", finalOrigItems)
                            .putInt("ad_server_base_urls_size", finalOrigItems.size()).apply();
                    summaryListener.onPreferenceChange(findPreference("adserver_baseurl"), selectedUrl);
                    new FLAlertDialog.Builder(context)
                            .setMessage("Restart required for settings change.")
                            .setNegativeButton("Later", null)
                            .setPositiveButton("Restart", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    FlipboardApplication.restartApp(context, new Intent(context, LaunchActivity.class));
                                }
                            }).show();
                }
            }
        }).setNegativeButton(R.string.button_cancel, null).setNeutralButton(R.string.reset, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                prefs.edit().putString("adserver_baseurl", defaultAdServerUrl()).putStringSet("ad_server_base_urls",
                        new HashSet<String>()).putInt("ad_server_base_urls_size", 0).apply();
                summaryListener.onPreferenceChange(findPreference("adserver_baseurl"), defaultAdServerUrl());
                new FLAlertDialog.Builder(context)
                        .setMessage("Restart required for settings change.")
                        .setNegativeButton("Later", null)
                        .setPositiveButton("Restart", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                FlipboardApplication.restartApp(context, new Intent(context, LaunchActivity.class));
                            }
                        }).show();
            }
        }).keepOpenOnItemClick().show();
    }

    /**
     * Preselects the stored locale by searching from index 1, so row 0 is chosen when nothing is
     * stored. A stored locale outside the list gets its own extra first row, which the
     * preselection at 0 then points to; e.g. a stored "sv_SE" gives ["sv_SE", "System Provided",
     * "en_US", …]. The listener receives the same array so its row indices match the shown labels.
     */
    final void showLocaleDialog() {
        String currentLocale = prefs.getString("locale_override", null);
        int selectedIndex = 0;
        for (int i = 1; i < localeOptions.length; i++) {
            if (localeOptions[i].equals(currentLocale)) {
                selectedIndex = i;
            }
        }
        final String[] options;
        if (selectedIndex == 0 && currentLocale != null && !currentLocale.equals(localeOptions[0])) {
            options = new String[localeOptions.length + 1];
            options[0] = currentLocale;
            System.arraycopy(localeOptions, 0, options, 1, localeOptions.length);
        } else {
            options = localeOptions;
        }
        new FLAlertDialog.Builder(context).setTitle(R.string.locale_dialog_title).setSingleChoiceItems(options, selectedIndex, new FLPreferenceFragmentLocaleListener(this, options, currentLocale)).show();
    }

    /**
     * Lists "Not forced" followed by the matching templates' names, so row i maps to template i -
     * 1. The choice is kept only in the static forcedTemplate field, in memory for the process,
     * not in prefs.
     */
    private void showForcedTemplateDialog() {
        final String[] options = new String[FlipboardApplication.instance.matchingTemplates.size()+1];
        options[0] = "Not forced";
        List<SectionPageTemplate> matchingTemplates = FlipboardApplication.instance.matchingTemplates;
        for (int i = 0; i < matchingTemplates.size(); i++) {
            options[i+1] = matchingTemplates.get(i).name;
        }

        FLAlertDialog.Builder forcedTemplateDialog = new FLAlertDialog.Builder(context)
                .setTitle(R.string.force_section_template_title)
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            forcedTemplate = null;
                        } else {
                            forcedTemplate = FlipboardApplication.instance.matchingTemplates.get(which - 1);
                        }
                        refreshPreference("pref_key_force_section_template");
                    }
                });
        forcedTemplateDialog.show();
    }

    /**
     * Internal builds default to the ad-beta server, all others to the ad server.
     */
    public static String defaultAdServerUrl() {
        return FlipboardManager.instance.internalBuild ? "https://ad-beta.service.example" : "https://ad.service.example";
    }
}
