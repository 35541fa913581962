/*
 * Builds request URLs for the Flap server and the ad server, and creates, configures and enqueues
 * the request objects that use them. Each URL builder follows one pattern: a base URL, a fixed
 * query of device, version, user and locale values, then caller pairs passed through appendParams,
 * which also adds build-wide flags. Device info and version strings are computed on first use and
 * cached in fields. serverBaseUrl and audioEnabled follow the settings file through a preference
 * listener. The instance must also be a FlipboardManager, whose user, ids and preferences the
 * builders read.
 */
package flipboard.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import flipboard.abtest.testcase.BundledHomeFeedOnboarding;
import flipboard.activities.FLPreferenceFragment;
import flipboard.app.FlipboardApplication;
import flipboard.io.NetworkManager;
import flipboard.io.NetworkManager$BaseException;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.Commentary;
import flipboard.model.CommentaryResult$CommentType;
import flipboard.model.ConfigService;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.UserInfo;
import flipboard.util.AndroidUtil;
import flipboard.util.Format;
import flipboard.util.HttpUtil;
import flipboard.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;

/**
 * Client for requests to the Flap server.
 */
public class Flap {
    /**
     * The only file names buildStaticUrl accepts; isStaticFile tests the same list by exact,
     * case-sensitive match.
     */
    static final List<String> staticJsonFiles = Arrays.asList(
            "contentGuide.json", "services.json", "config.json", "dynamicStrings.json", "popularSearches.json",
            "hints.json", "externalLibraryFeeds.json", "apiClients.json", "firstLaunchFeedDirect.json");
    /**
     * Shared by the request classes for logging IOExceptions.
     */
    public static final Log log = Log.getLog("flap");
    public static final Executor executor = AndroidUtil.createExecutor();

    /**
     * This instance seen as the FlipboardManager subclass it always is.
     */
    public final FlipboardManager manager = (FlipboardManager) this;

    final Context context;
    /**
     * Read from settings on the first buildAdUrl call and kept; the preference listener does not
     * watch its key.
     */
    String adServerUrl;
    /**
     * Prefix for every Flap server URL; replaced live when server_baseurl changes.
     */
    String serverBaseUrl;
    public String label;
    /**
     * First segment of getDeviceInfo, fixed at construction from tablet mode.
     */
    public final String deviceClass;
    protected boolean audioEnabled;
    /**
     * This and the cached strings after it stay null until first built.
     */
    private String deviceInfo;
    private String deviceModel;
    private String versionNumber;
    private String versionName;
    private String advertisingParams;
    /**
     * Counts failed advertising-id lookups; buildAdUrl stops trying after the third.
     */
    private int adIdFailures;
    /**
     * cancelUpdates locks on this list while removing entries.
     */
    final List<Flap$UpdateRequest> updateRequests = new ArrayList<Flap$UpdateRequest>();
    private final SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

    Flap(Context context) {
        this.context = context;
        this.deviceClass = FlipboardApplication.instance.tabletMode ? "apad" : "aphone";
        SharedPreferences prefs = context.getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE);
        this.serverBaseUrl = prefs.getString("server_baseurl", FLPreferenceFragment.defaultServerUrl);
        this.audioEnabled = prefs.getBoolean("enable_audio", true);
        // Keeps serverBaseUrl and audioEnabled in step with the settings file without a restart.
        // SharedPreferences holds listeners weakly, so this one is kept in a field.
        prefs.registerOnSharedPreferenceChangeListener(prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                if ("server_baseurl".equals(key)) {
                    // The current URL is the default, so removing the key keeps the last value
                    // instead of reverting.
                    serverBaseUrl = prefs.getString("server_baseurl", serverBaseUrl);
                } else if ("enable_audio".equals(key)) {
                    // Unlike the URL, a removed key resets audio to enabled.
                    audioEnabled = prefs.getBoolean("enable_audio", true);
                }
            }
        });
    }

    public final String getDeviceInfo() {
        // Built once from constant build values, e.g. "aphone-<maker>-<model>-19" for a phone on
        // SDK 19.
        if (this.deviceInfo == null) {
            this.deviceInfo = Format.format("%s-%s-%s-%s", deviceClass, Build.MANUFACTURER, Build.MODEL, android.os.Build.VERSION.SDK_INT);
        }
        return this.deviceInfo;
    }

    public final String getVersionNumber() {
        if (this.versionNumber == null) {
            PackageInfo info = null;
            try {
                info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.main.exception(e);
            }
            final String defaultVersion = "1.8.4.0";
            // The fallback is not cached, so the package lookup is retried on the next call.
            if (info == null) {
                Log.main.warning("unable to build version number. defaulting to %s", defaultVersion);
                return defaultVersion;
            }
            String version = info.versionName;
            int space = version.indexOf(' ');

            // Keep only the part before the first space
            if (space > 0) {
                version = version.substring(0, space);
            }
            this.versionNumber = version + "." + info.versionCode;
        }
        return this.versionNumber;
    }

    /**
     * Same lookup and trimming as getVersionNumber, cached separately and without the versionCode,
     * so "2.3.1 beta" gives "2.3.1".
     */
    public final String getVersionName() {
        if (this.versionName == null) {
            PackageInfo info = null;
            try {
                info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.main.exception(e);
            }
            final String defaultVersion = "1.8.4.0";
            if (info == null) {
                Log.main.warning("unable to build version number. defaulting to %s", defaultVersion);
                return defaultVersion;
            }
            String version = info.versionName;
            int space = version.indexOf(' ');

            // Keep only the part before the first space
            if (space > 0) {
                version = version.substring(0, space);
            }
            this.versionName = version;
        }
        return this.versionName;
    }

    /*
    ** HTTP helper methods
    */

    private static final ByteArrayInputStream emptyStream = new ByteArrayInputStream(new byte[0]);

    /**
     * Thin delegate to NetworkManager; each call in these request classes passes retry as false.
     */
    static Response executeRequest(Request request, boolean retry) throws IOException {
        return NetworkManager.instance.executeRequest(request, retry);
    }

    /**
     * Fetches a JSON object from the given url as a form request and reports the result to the observer.
     */
    static void fetchJson(Flap$JSONResultObserver observer, String url) {
        try {
            // A GET whose Content-Type header names form data even though no body is attached; all
            // parameters travel in the URL.
            Request get = NetworkManager.instance.newRequestBuilder().url(url)
                    .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8").build();
            Response response = executeRequest(get, false);
            if (response.code() == 200) {
                FLObject responseObject = JsonSerializationWrapper.fromStream(NetworkManager.instance.wrapResponseStream(response), FLObject.class);
                if (responseObject != null) {
                    // HTTP 200 only means the server answered; the JSON success flag decides
                    // between success and failure, with errormessage as the failure text.
                    if (responseObject.getBoolean("success")) {
                        observer.notifySuccess(responseObject);
                    } else {
                        observer.notifyFailure(responseObject.getString("errormessage"));
                    }
                } else {
                    observer.notifyFailure("Unexpected null response for: " + url);
                }
            } else {
                observer.notifyFailure("Unexpected response from flap: " + response.message());
            }
        } catch (NetworkManager$BaseException e) {
            // Network-layer errors pass on their own message; other IOExceptions are also logged.
            observer.notifyFailure(e.getMessage());
        } catch (IOException e) {
            log.error(e);
            observer.notifyFailure("unexpected exception: " + e);
        }
    }

    /**
     * Map a locale to a locale to use for the request.
     * These are the core locales that Flipboard has, so it's not necessarily the phone's locale.
     */
    public static String resolveLocale(String language, String locale) {
        // Only Chinese keeps regional detail, mapped to script: zh_TW and zh_HK give zh-Hant, and
        // any other zh locale, e.g. zh_CN, gives zh-Hans. Everything else collapses to the
        // language, so en_US with language en gives en. locale must be non-null.
        if (locale.startsWith("zh")) {
            if (locale.equals("zh_TW") || locale.equals("zh_HK")) {
                locale = "zh-Hant";
            } else {
                locale = "zh-Hans";
            }
        } else {
            locale = language;
        }
        return locale;
    }

    /**
     * Same test as staticJsonFiles.contains(path).
     */
    public static boolean isStaticFile(String path) {
        for (String file : Flap.staticJsonFiles) {
            if (file.equals(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the url of one of the static JSON files.
     */
    String buildStaticUrl(String file, User user, Object... params) {
        // Rejects names outside staticJsonFiles before any URL is built.
        if (!staticJsonFiles.contains(file)) {
            throw new IllegalArgumentException("flap static files must be one of Flap.{SECTIONS,SERVICES,CONFIG,POPULAR_SEARCHES}_JSON");
        }
        StringBuilder sb = new StringBuilder(128);
        sb.append(serverBaseUrl);
        sb.append("/v1/static/");
        sb.append(file);
        // A null user is sent as uid 0.
        String userId = String.valueOf(user == null ? "0" : user.uid);
        SharedPreferences prefs = manager.sharedPreferences;
        Locale systemLocale = Locale.getDefault();
        String language = systemLocale.getLanguage();
        String systemLocales = systemLocale.toString();
        String finalLanguage = resolveLocale(language, systemLocales);
        String cgLocale = prefs.getString("content_guide_locale", systemLocales);
        // When this branch runs, lang comes from content_guide_language and locale from
        // content_guide_locale, each defaulting to the system-derived value.
        if (file == "contentGuide.json") {
            finalLanguage = prefs.getString("content_guide_language", finalLanguage);
            systemLocales = cgLocale;
        }
        // The query order differs from buildUrl, with ver first. screensize is printed with one
        // decimal, and only the device info is URL-encoded.
        sb.append(Format.format("?ver=%s&userid=%s&udid=%s&tuuid=%s&device=%s&lang=%s&locale=%s&screensize=%.1f&locale_cg=%s",
                getVersionNumber(), userId, manager.udid, manager.tuuid, HttpUtil.encode(getDeviceInfo()), finalLanguage,
                systemLocales, FlipboardApplication.instance.getScreenSize(), cgLocale));
        // Bundled builds mark every static request.
        if (FlipboardManager.bundledBuild) {
            sb.append("&bundled=true");
        }
        return appendParams(sb, params);
    }

    /**
     * Appends the user id both as a path segment and as userid, with 0 for a null user:
     * buildUrl("/v1/users/getApiToken", uid 42, "client_id", "abc") yields
     * base/v1/users/getApiToken/42?userid=42&...&client_id=abc. Unlike buildStaticUrl, lang is
     * always the resolved language and locale the raw system locale; the content guide preference
     * only feeds locale_cg.
     */
    public final String buildUrl(String url, User user, Object... params) {
        SharedPreferences prefs = manager.sharedPreferences;

        Locale systemLocale = Locale.getDefault();
        String language = systemLocale.getLanguage();
        String systemLocales = systemLocale.toString();
        String cgLocale = prefs.getString("content_guide_locale", systemLocales);
        String finalLocale = resolveLocale(language, systemLocales);

        StringBuilder sb = new StringBuilder(128).append(serverBaseUrl).append(url).append("/").append(user == null ? 0 : user.uid);
        sb.append(Format.format("?userid=%s&udid=%s&tuuid=%s&ver=%s&device=%s&lang=%s&locale=%s&screensize=%.1f&locale_cg=%s", user == null ? 0 : user.uid, manager.udid, manager.tuuid, getVersionNumber(),
                HttpUtil.encode(getDeviceInfo()), finalLocale, systemLocales, FlipboardApplication.instance.getScreenSize(), cgLocale));
        return appendParams(sb, params);
    }

    /**
     * Walks params as key, value pairs, each optionally preceded by a Boolean gate: false skips
     * the next pair and true lets it through. Null values drop their pair, arrays and Lists repeat
     * the key once per element, and only values are URL-encoded. Example: ("a", 1, false, "b", 2,
     * true, "c", null, "d", a list of x and y) appends &a=1&d=x&d=y. Pairs must be complete and
     * collection elements non-null, or the indexing or toString fails.
     */
    public final String appendParams(StringBuilder builder, Object... params) {
        int i = 0;
        while (i < params.length) {
            Object key = params[i++];
            if (key instanceof Boolean) {
                if (Boolean.FALSE.equals(key)) {
                    // Skips the gated pair; the Boolean is already consumed.
                    i += 2;
                    continue;
                }
                // A true gate only consumes itself; the real key follows it.
                key = params[i++];
            }
            Object value = params[i++];
            if (value != null) {
                if (value instanceof Object[]) {
                    for (Object v : (Object[]) value) {
                        builder.append("&").append(key).append('=').append(HttpUtil.encode(v.toString()));
                    }
                } else if (value instanceof List<?>) {
                    for (Object v : (List<?>) value) {
                        builder.append("&").append(key).append('=').append(HttpUtil.encode(v.toString()));
                    }
                } else {
                    builder.append("&").append(key).append('=').append(HttpUtil.encode(value.toString()));
                }
            }
        }

        // Both flags end every URL built by buildUrl, buildStaticUrl and buildAdUrl.
        if (manager.flipsterMode) {
            builder.append("&flipster").append("=1");
        }
        if (FlipboardManager.chinaBuild) {
            builder.append("&variant=china");
        }
        return builder.toString();
    }

    /**
     * Ad server counterpart of buildUrl
     */
    public final String buildAdUrl(String url, User user, Object... params) {
        StringBuilder sb = new StringBuilder(128);
        // Read once; a later change to adserver_baseurl is not seen by this instance.
        if (adServerUrl == null) {
            SharedPreferences prefs = context.getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE);
            adServerUrl = prefs.getString("adserver_baseurl", FLPreferenceFragment.defaultAdServerUrl());
        }
        sb.append(adServerUrl);
        sb.append(url);
        // user must be non-null here, unlike in buildUrl. deviceModel is cached on first use as
        // "<maker>-<model>".
        sb.append(Format.format("?device=%s&user_id=%s&model=%s&ver=%s", HttpUtil.encode(getDeviceInfo()), user.uid,
                HttpUtil.encode(deviceModel == null ? (deviceModel = Format.format("%s-%s", android.os.Build.MANUFACTURER, android.os.Build.MODEL)) : deviceModel),
                HttpUtil.encode(getVersionNumber())));
        // The advertising id is looked up only after the first launch, only until one lookup
        // succeeds, and for at most three failures: with adIdFailures at 0, 1 or 2 it tries, and
        // at 3 it stops for the life of this instance. A successful result is reused for every
        // later ad URL.
        if (!BundledHomeFeedOnboarding.isFirstLaunch() && advertisingParams == null && adIdFailures < 3) {
            try {
                AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                advertisingParams = Format.format("&advertising_id=%s&limit_ad_tracking=%s", idInfo.getId(), idInfo.isLimitAdTrackingEnabled());
            } catch (Exception e) {
                Log.main.exception(e);
                // Any exception counts as a failure, not just I/O errors; the URL is still built,
                // without the advertising params.
                adIdFailures++;
            }
        }
        if (advertisingParams != null) {
            sb.append(advertisingParams);
        }

        return appendParams(sb, params);
    }

    /**
     * Only constructs the request; a null user is rejected up front.
     */
    public final Flap$UpdateRequest createUpdateRequest(User user, boolean force) {
        if (user == null) {
            throw new IllegalArgumentException("null user is not supported!");
        }
        return new Flap$UpdateRequest(this, user, force);
    }

    public Flap$CreateAccountRequest createAccount(User authenticationUser, String email, String optionalPassword,
                                       String realName, String optionalService, String optionalServiceAccessToken,
                                       String source, Flap$AccountRequestObserver observer) {
        // Fields are filled directly before enqueue so the request has them when it runs; a null
        // password, service or token is left as null.
        Flap$CreateAccountRequest request = new Flap$CreateAccountRequest(this, authenticationUser);
        request.observer = observer;
        request.email = email;
        request.password = optionalPassword;
        request.realName = realName;
        request.service = optionalService;
        request.oauthToken = optionalServiceAccessToken;
        // A missing source is reported as "flipboard".
        request.from = source == null ? "flipboard" : source;

        request.enqueue();
        return request;
    }

    public final Flap$LoginOrCreateRequestWithServiceWithTokenRequest loginWithToken(String service, String oauthToken, Flap$TypedResultObserver<UserInfo> observer) {
        // Authenticates as the manager's current user rather than one passed in.
        return new Flap$LoginOrCreateRequestWithServiceWithTokenRequest(this, manager.user)
                .login(service, oauthToken, null, "/v1/flipboard/loginWithToken", observer);
    }

    public final Flap$SearchRequest search(User user, String query, Flap$SearchType type, Flap$SearchObserver observer, String nextURI, int max) {
        Flap$SearchRequest searchRequest = new Flap$SearchRequest(this, user);
        searchRequest.query = query;
        searchRequest.type = type;
        searchRequest.observer = observer;
        // max sets the page only when paging on from nextURI; for a first search it is ignored.
        if (nextURI != null) {
            searchRequest.seeMoreKey = nextURI;
            searchRequest.page = max;
        }
        searchRequest.requestTime = System.currentTimeMillis();
        searchRequest.enqueue();
        return searchRequest;
    }

    public final void reply(CommentaryResult$CommentType type, User user, Section section, FeedItem item, String comment, ServiceReloginObserver serviceReloginObserver) {
        new Flap$ReplyRequest(this, type, user, section, item).start(comment, serviceReloginObserver);
    }

    public final void replyBySocialId(CommentaryResult$CommentType commentType, User user, String socialId, String comment, ServiceReloginObserver serviceReloginObserver) {
        // Wraps the social id in an otherwise empty FeedItem and passes a null section.
        FeedItem item = new FeedItem();
        item.flipboardSocialId = socialId;
        reply(commentType, user, null, item, comment, serviceReloginObserver);
    }

    public final void removeReply(FeedItem item, String commentId, Flap$JSONResultObserver observer) {
        // Uses the global manager's user, not one supplied by the caller.
        new Flap$ReplyRemoveRequest(this, FlipboardManager.instance.user, item, commentId).start(observer);
    }

    public final Flap$CommentaryRequest getCommentary(User user, List<String> sectionAndFeedItemId, Flap$CommentaryObserver observer) {
        // Both commentary calls share one request class and differ by endpoint; getCommentary
        // never pages, so its nextURI is null.
        return new Flap$CommentaryRequest(this, user).configure(sectionAndFeedItemId, "/v1/social/commentary", null, observer);
    }

    public final Flap$CommentaryRequest getComments(User user, List<String> sectionAndFeedItemId, String nextURI, Flap$CommentaryObserver observer) {
        return new Flap$CommentaryRequest(this, user).configure(sectionAndFeedItemId, "/v1/social/comments", nextURI, observer);
    }

    public void compose(String service, String itemId, String comment, List<String> accounts, String note, Section section, ServiceReloginObserver observer) {
        // Like removeReply, runs as FlipboardManager.instance.user.
        new Flap$ComposeRequest(this, FlipboardManager.instance.user, itemId, section).compose(comment, service, accounts, note, observer);
    }

    public final Flap$LengthenUrlRequest lengthenUrl(User user, String url, Flap$JSONResultObserver observer) {
        return new Flap$LengthenUrlRequest(this, user).lengthen(url, observer);
    }

    public final void loadSubsections(User user, ConfigService service, String nextURI, Flap$SectionListObserver observer) {
        new Flap$SectionListRequest(this, user).start(service.subsectionMethodName, nextURI, observer);
    }

    public final Flap$ShareListRequest getShareList(User user, ConfigService service, Flap$SectionListObserver observer) {
        return new Flap$ShareListRequest(this, user).request(service, observer);
    }

    public final void markRead(User user, String sectionId, Collection<FeedItem> items, Flap$JSONResultObserver observer) {
        // An empty collection sends nothing, and the observer is never notified.
        if (items.size() > 0) {
            new Flap$ReadRequest(this, user).markRead(sectionId, null, items, observer);
        }
    }

    public final void flag(User user, Section section, FeedItem item, Commentary comment, String reason, Flap$JSONResultObserver observer) {
        // The item's own report section wins; otherwise section must be non-null to supply its
        // remote id.
        String sectionId = item.getSectionIdToReportWhenFlagged();
        if (sectionId == null) {
            sectionId = section.tocSection.remoteid;
        }
        new Flap$FlagRequest(this, user)
                .flag(sectionId, item.getSocialId(), comment == null ? null : comment.id,
                        item.sourceURL != null ? item.sourceURL : null, reason, observer);
    }

    public final Flap$ShortenSectionRequest shortenSection(User user, Section section, String message, boolean inviteToContribute, Flap$JSONResultObserver observer) {
        // section and its tocSection must be non-null; their id, title, image and description are
        // passed as given.
        return new Flap$ShortenSectionRequest(this, user).request(section.tocSection.remoteid, section.getDisplayTitle(), section.tocSection.getImage(), section.tocSection.description, message, inviteToContribute, observer);
    }

    public final Flap$MoveMagazineRequest moveMagazine(User user, String url, String tocSectionId, Flap$JSONResultObserver observer) {
        return new Flap$MoveMagazineRequest(this, user).move(url, tocSectionId, observer);
    }

    public final void cancelUpdates(User user) {
        // The unlocked size check skips locking when nothing is pending; removals happen under the
        // list's lock.
        if (updateRequests.size() > 0) {
            synchronized (updateRequests) {
                // Walks backward so removing index i doesn't shift entries not yet visited: with
                // [A(u1), B(u2), C(u1)] and u1, C then A are removed and cancelled, leaving [B].
                // Users match by identity, not equals.
                for (int i = updateRequests.size() - 1; i >= 0; i--) {
                    Flap$UpdateRequest req = updateRequests.get(i);
                    if (req.user == user) {
                        updateRequests.remove(i);
                        req.cancel();
                    }
                }
            }
        }
    }
}
