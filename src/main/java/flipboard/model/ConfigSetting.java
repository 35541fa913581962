package flipboard.model;

import flipboard.json.JsonSerializable;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Field names match the config JSON keys exactly, because the mapper binds by field. The initial
 * values are the defaults kept when a key is missing.
 */
public class ConfigSetting extends JsonSerializable {
    public String AccountHelpURLString;
    public boolean ActiveUserHasAccount = true;
    public int ActiveUserMinimumAppUsesLastPeriod = 4;
    public int ActiveUserMinimumAppUsesPeriod = 7;
    public int ActiveUserMinimumMagazineCount = 1;
    public float AlsoFlippedUserSampleSize = 0.2F;
    public boolean AllowBitmapRegionDecoder = false;
    public String AppDownloadURL;
    public String AppDownloadURLChina;
    public String AppLatestVersion;
    public String AppMinimumVersion;
    /**
     * Seconds (1800 = 30 minutes), assuming the same unit as the second-based delays below.
     */
    public long AutomaticReloadMinimumTimeIntervalAway = 1800L;
    public String BetaUsageV2Host = "https://ue-test.app.example/usage";
    public List<ConditionalSection> ConditionalFirstLaunchSections;
    public boolean DisableMagazineLikes = true;
    public boolean DisablePeerToPeerSharing;
    public int DaydreamFeedFetchInterval = 600;
    public int DaydreamFeedFetchIntervalMax = 7200;
    public boolean EnableCoverStoriesInterstitials = true;
    public boolean EnableHelpshift = true;
    public boolean FirstRunNotificationEnabled = false;
    /**
     * 86400 seconds is one day; the repeat delay of 345600 seconds is four days.
     */
    public long FirstRunNotificationInitialDelay = 86400L;
    public int FirstRunNotificationMaxTimes = 3;
    public long FirstRunNotificationRepeatDelay = 345600L;
    public boolean FirstRunSurveyNotificationEnabled = false;
    public String FirstRunSurveyNotificationUrl = "https://www.surveymonkey.com/s/KH2NQC9";
    public int FirstFlipsPerDayLimit = 2;
    public String FacebookSingleSignOnReadPermissions = "read_stream,user_photos,friends_photos,user_likes,user_groups,read_friendlists,email";
    public String FacebookSingleSignOnPublishPermissions = "publish_stream,manage_pages";
    public int FeedFetchInitialItemCount = 10;
    public int FeedFetchLibraryTimeoutInterval = 100;
    public int FeedFetchLoadMoreItemCount = 20;
    public int FeedFetchLoadMorePagesFromEndCount = 10;
    public String FeedTemplateHTMLURLString;
    public String FlipboardCDNHost;
    public boolean forceUpgradeHiddenLauncherIconBuild;
    public int forceUpgradeHiddenLauncherIconBuildAfterViewSectionOrItemCount;
    public Map<String, ConfigSetting$GeoCountryCode> geoCountryCode;
    public String GoogleNotificationSenderID = String.valueOf("YOUR_GCM_SENDER_ID");
    public boolean GoogleReaderDisabled;
    public int HappyUserMinimumConnectedServices = 0;
    public int HappyUserMinimumDaysSinceLastCrash = 7;
    public int HappyUserMinimumDetailViewsSinceLastCrash = 2;
    public int HappyUserMinimumFlipsSinceLastCrash = 70;
    public boolean HappyUserHasOwnLocale = true;
    public String HelpURLString;
    public boolean LogComposeRequestFailuresToHockeyApp = true;
    public boolean LogStartFlipTime = true;
    public float MarkLastPageReadDelay;
    public boolean MagazineEnabled = true;
    public long MagazineFetchInterval = 0L;
    public int MaxFlipHintToastTimes = 3;
    public int MaxNumberEmailsPerLookupRequest = 100;
    public int MaxSavedItemCount = 30;
    public int MaxUpdateAlerts;
    public int MinLaunchesToDisplayRateMe;
    public int MinLaunchesToDisplayUpdate;
    public float MinTimeToDisplayRateMe;
    public float MinTimeToDisplayRateMeAfterRateLater;
    public int MinimumTopicPickerCount = 5;
    public boolean ModifyUserAgentForTabletServiceLogin = true;
    public String NYTSubscribeLinkKindle = "http://www.amazon.com/gp/mas/dl/android?p=com.nytimes.android&ref=mas_pm_The_New_York_Times";
    public long NotificationIdRefreshOnServerInterval;
    public boolean NotificationsEnabled = true;
    public float PerformanceUsageSample = 1.0F;
    public long PauseNetworkAfterBackgroundedDelay = 60L;
    /**
     * Copies the other field's value at construction time. JSON that later changes
     * PauseNetworkAfterBackgroundedDelay does not update this one.
     */
    public long PauseNetworkAfterBackgroundedDelayWifi = PauseNetworkAfterBackgroundedDelay;
    /**
     * A fixed-size list from Arrays.asList, so adding to or removing from the default throws.
     */
    public List<String> PhotoSaveDomainBlacklist = Arrays.asList(new String[]{"www.500px.com"});
    public String PrivacyPolicyURLString = "";
    public boolean DisplayRateMeOnlyIfHappyUser = true;
    public List<String> PushNotificationSettings;
    public FLObject PushNotificationSettingsDefaults;
    public int RefetchSectionsAndConfigJSONBackgroundDuration;
    public boolean RecycleBitmapRegionDecoder = false;
    public int SavedSectionStateValidTime = 300;
    public List<String> SystemFontLanguages;
    public int ShortenedURLCharacterCount;
    public boolean allowMetaDataRequestForSections = true;
    public String UsageHost;
    public String UsageV2Host = "https://ue.app.example/usage";
    public float UsageSessionRefreshInterval;
    public List<String> TopicCountryCodes;
    public List<String> TopicLanguageCodes;
    public List<String> TopicLocales;
    public String TermsOfUseURLString = "";
    public int TopStoriesRequestCount;
    public boolean WidgetLogoHintEnabled = false;
    public String WebViewRefererString;
    public boolean useHideOnCoverForWidget;

    /**
     * Turns "%@" placeholders into "%s" so the string works with String.format. Returns "" when
     * unset.
     */
    public String getWebViewRefererString() {
        return this.WebViewRefererString != null?this.WebViewRefererString.replace("%@", "%s"):"";
    }
}
