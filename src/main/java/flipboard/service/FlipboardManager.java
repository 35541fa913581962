/*
 * Acts as the app-wide hub that holds the single instance, the device ids, the user and the server
 * configuration. It hands work to the main thread, a serial task queue, a four-thread pool or a
 * timer. The constructor sets up identifiers, then the network, download and bitmap managers, the
 * database, usage reporting and finally the watched server files, in that order. Configuration
 * arrives later through RemoteWatchedFile observers that replace the volatile configSetting and
 * the service lists. Sign-in, service removal and sign-out run as Flap requests whose callbacks
 * swap the user through replaceUser and notify observers, while section refreshes batch sections
 * into one update request and skip while the app is paused.
 */
package flipboard.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import flipboard.abtest.Experiments;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.LaunchActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.EditableListView;
import flipboard.gui.dialog.FLAlertDialog;
import flipboard.io.BitmapManager;
import flipboard.io.DownloadManager;
import flipboard.io.NetworkManager;
import flipboard.io.UsageEventV1;
import flipboard.io.UsageManagerV1;
import flipboard.io.UsageManagerV1$2;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.CommentaryResult;
import flipboard.model.CommentaryResult$Item;
import flipboard.model.ConfigContentGuide;
import flipboard.model.ConfigEdition;
import flipboard.model.ConfigFirstLaunch;
import flipboard.model.ConfigService;
import flipboard.model.ConfigSetting;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.FirstLaunchTopicInfo;
import flipboard.model.UserInfo;
import flipboard.model.UserState;
import flipboard.service.audio.FLAudioManager;
import flipboard.usage.FlipboardUsageManager;
import flipboard.usage.UsageEvent$AppEnterNavFrom;
import flipboard.util.Log;
import flipboard.util.Observable$Proxy;
import flipboard.util.Observer;

import java.io.IOException;
import java.io.InputStream;
import java.net.CookieManager;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's central service: created once by FlipboardApplication.onCreate, it owns the
 * preferences, the user, the server configuration files, the database and the worker threads, and
 * runs sign-in, sign-out and section refreshes against the Flap server.
 */
public class FlipboardManager extends Flap {
    /**
     * NamedTask also logs failed tasks through this log, so every worker failure appears under it.
     */
    public static final Log log = Log.getLog("manager");

    /**
     * Assigned first in the constructor. Static helpers such as resolveUrl, flipItDisabled,
     * isRestrictedMode and notifyLoadFailed dereference it and throw NullPointerException if no
     * manager was created.
     */
    public static FlipboardManager instance;

    /** Build flavour; the code tests this string against "internal" and "play-beta". */
    static final String store = "store";
    /**
     * All build switches are compile-time constants. With chinaBuild, bundledBuild and
     * isAmazonBuild false, getDefaultServerBaseUrl returns its second url, skipUserSetup returns
     * false and subscriptionsAllowed is true.
     */
    public static final boolean chinaBuild = false;
    public static final boolean isChina = chinaBuild;
    public static final boolean regionalBuild = chinaBuild;
    public static final boolean bundledBuild = false;
    public static final boolean isAmazonBuild = false;
    public static final boolean hideSocialSignIn = chinaBuild;
    public static final boolean subscriptionsAllowed = !isAmazonBuild;
    public static final boolean useLongTimeouts = false;
    public static boolean useFlippedHeader;
    public static boolean useAlternateStrings;

    /**
     * Topic tag resources, set by experiment 80: row 0 text colours, row 1 backgrounds; column 0
     * is the inverted style. themeIds and topicTagResources are the same table.
     */
    public static final int[][] themeIds = {{R.color.white, R.color.theme1_color_1}, {R.drawable.theme1_drawable_0, R.drawable.theme1_drawable_1}};
    /**
     * This is the same array object as themeIds, not a copy, so writing a cell through either name
     * changes both.
     */
    public static final int[][] topicTagResources = themeIds;

    /**
     * getRootScreenStyle picks TOC in tablet mode and TAB otherwise.
     */
    public enum RootScreenStyle {
        TAB, TOC
    }

    /**
     * Falls back to the given context when getApplicationContext returns null.
     */
    public final Context appContext;
    /** The "flipboard_settings" preferences; prefs and preferences are the same object. */
    public final SharedPreferences sharedPreferences;
    /**
     * prefs and preferences point to sharedPreferences, so an edit made through one is seen
     * through the others at once.
     */
    public final SharedPreferences prefs;
    public final SharedPreferences preferences;

    /**
     * store holds the literal "store", so internalBuild and isBeta are false. Every flag chained
     * from developerMode is therefore false, reportNonFatalExceptions is true and versionSuffix is
     * null.
     */
    public final boolean internalBuild = store.equals("internal");
    public final boolean isBeta = store.equals("play-beta");
    public final boolean debugBuild = internalBuild;
    public final boolean developerMode = internalBuild;
    public final boolean debugEnabled = developerMode;
    public final boolean debugChecksEnabled = developerMode;
    public final boolean requestLogEnabled = developerMode;
    public final boolean validateUsage = developerMode;
    public final boolean alwaysSample = developerMode;
    public final boolean reportNonFatalExceptions = !developerMode;
    public final String versionSuffix = internalBuild ? store : null;

    public User user;
    /**
     * Volatile so other threads see it once the constructor has set the user; checkState warns
     * while it is false.
     */
    public volatile boolean hasUser;
    /**
     * Read from uid-prefs, or generated once and stored there. The constructor copies it into
     * deviceId and userId, so a later change to udid does not reach them.
     */
    public String udid;
    public String tuuid;
    public String deviceId;
    /**
     * Kept in flipboard_settings rather than uid-prefs, so its lifetime is separate from udid and
     * tuuid.
     */
    public final String randomSeed;
    public String userId;
    public String appMode;
    public UsageEvent$AppEnterNavFrom appEnterNavFrom;
    /**
     * A single object, rewritten in place by updateUsageInfo and handed to UsageManagerV1.update
     * each time.
     */
    public final FLObject usageInfo = new FLObject();

    public boolean flipsterMode;
    public boolean inlineAmlEnabled;
    public boolean openLinksInFlipmag;
    public boolean widgetsDisabled;
    public boolean widgetRefreshBlocked;
    public boolean buildFlipboardEnabled;
    public boolean showFollowingMessage;
    public boolean fragmentFlag;
    /**
     * Cleared by onLoginCompleted, so a relogin prompt may appear again after the next sign-in.
     */
    public boolean reloginShown;
    /**
     * Volatile because the pause task scheduled in onActivityPaused writes it on the timer thread
     * while other threads read it through isPaused.
     */
    public volatile boolean networkPaused;
    /**
     * True from watchStaticFiles until config.json loads, fails or reports maintenance; it is
     * cleared even when the file does not parse.
     */
    public volatile boolean settingsLoadPending;
    public int cartAddCount;
    /**
     * finishFirstRun runs this once, clearing the field before the call.
     */
    public Runnable loginCallback;
    public FlipboardActivity currentActivity;
    public Bundle savedDrawerState;
    public Bundle savedDrawerExtras;
    public final FlipboardManager$PersistentState persistentState;
    /**
     * The last update request that fetchSections or refreshStaleSections enqueued;
     * fetchSectionMetaData does not set it.
     */
    public Flap$UpdateRequest pendingTask;

    /**
     * One daemon thread runs every scheduled task in turn, so a slow task delays the others, and
     * the timer does not keep the process alive.
     */
    public final Timer timer = new Timer("FlipboardManager", true);
    /**
     * Serial: postTask, post(String, Runnable) and execute all queue here, so their tasks never
     * overlap and run in posting order.
     */
    public final FlipboardManager$TaskQueue taskQueue = new FlipboardManager$TaskQueue("FlipboardManager tasks");
    /**
     * Four threads: tasks given to runTask may run at the same time and finish in any order,
     * unlike those on taskQueue.
     */
    private final ExecutorService taskPool = Executors.newFixedThreadPool(4);
    /**
     * Bound to the main looper, so everything posted through it runs on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Sends this manager as the sender, together with each SectionsAndAccountMessage and its
     * argument.
     */
    private final Observable$Proxy<FlipboardManager, FlipboardManager$SectionsAndAccountMessage, Object> observable;
    /**
     * A single instance handed out by getDrawerState, so every caller reads and writes the same
     * flag.
     */
    private final FlipboardManager$DrawerState drawerState = new FlipboardManager$DrawerState();

    /** The static server files being watched, by name; guarded by itself. */
    public final Map<String, RemoteWatchedFile> remoteWatchedFiles = new HashMap<>();
    /**
     * Starts as a default ConfigSetting and is replaced only by a parsed, non-null config.json, so
     * readers never see null. It is volatile so that a replacement made on a callback thread is
     * seen everywhere.
     */
    private volatile ConfigSetting configSetting;
    /**
     * Written after configSetting, so a thread that sees true also sees the parsed setting.
     */
    private volatile boolean configSettingsLoaded;
    /**
     * Each services.json load replaces these lists with new ones rather than editing them.
     * findConfigService searches this list before readLaterServices, so an id present in both
     * resolves here.
     */
    public List<ConfigService> configServices = new ArrayList<>();
    public List<ConfigService> readLaterServices = new ArrayList<>();
    /**
     * The last edition flagged currentEdition in contentGuide.json, or null when none is flagged.
     */
    public ConfigEdition contentGuideEdition;
    /**
     * Null until dynamicStrings.json loads, and null again after a load that fails to parse;
     * getLocalizedString then returns keys unchanged.
     */
    private FLObject dynamicStrings;
    /**
     * Cached by loadFirstLaunchConfig only after a valid read; a failed read leaves it null, so
     * the next call reads the asset again.
     */
    private ConfigFirstLaunch firstLaunchConfig;
    private FirstLaunchTopicInfo firstLaunchTopicInfo;

    /**
     * Every database method of the manager goes through perform on this helper, passing a table
     * name and a write flag.
     */
    final DatabaseHandler$Helper database;
    /**
     * Touched only inside the synchronized getTypeface, so the manager's lock guards it.
     */
    private final Map<String, Typeface> typefaces = new HashMap<>();
    public Typeface defaultTypeface;
    private FLAudioManager audioManager;
    /**
     * Incremented by login and signOut and decremented in each of their result callbacks; isBusy
     * is true while any of them is outstanding.
     */
    private final AtomicInteger busyCount = new AtomicInteger();
    /**
     * Set when signOut starts and cleared in finishSignOut, which runs on success and on failure
     * alike, so feedsFrozen stays true for the whole sign-out.
     */
    private volatile boolean blockingInput;
    /**
     * Set by the pause task once the app has stayed in the background, and cleared by
     * setCurrentActivity.
     */
    private volatile boolean paused;

    public FlipboardManager(Context context) {
        super(context);
        // Assigned before the remaining fields are set, so code that reads instance during
        // construction must not rely on fields set further down.
        instance = this;
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sharedPreferences = context.getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE);
        prefs = sharedPreferences;
        preferences = sharedPreferences;
        persistentState = new FlipboardManager$PersistentState();
        observable = new Observable$Proxy<>(this);
        // A default must exist before getTypeface runs below and before config.json arrives,
        // because readers such as isSharingDisabled and onActivityPaused dereference it directly.
        configSetting = new ConfigSetting();
        // FlipboardApplication.instance may be null this early. In that case the mode defaults to
        // "phone" until onSettingsChanged recomputes it.
        appMode = FlipboardApplication.instance != null && FlipboardApplication.instance.tabletMode ? "tablet" : "phone";

        // the device identifiers live in their own preferences file, apart from the settings
        SharedPreferences uidPrefs = context.getSharedPreferences("uid-prefs", Context.MODE_PRIVATE);
        udid = uidPrefs.getString("udid", null);
        // Generated only on the first launch. apply saves it in the background while the in-memory
        // value is used at once, so later launches read the same udid until the app's data is
        // cleared.
        if (udid == null) {
            udid = UUID.randomUUID().toString();
            uidPrefs.edit().putString("udid", udid).apply();
        }
        tuuid = uidPrefs.getString("tuuid", null);
        // tuuid is generated and stored the same way, independently of udid.
        if (tuuid == null) {
            tuuid = UUID.randomUUID().toString();
            uidPrefs.edit().putString("tuuid", tuuid).apply();
        }
        deviceId = udid;
        String seed = sharedPreferences.getString("random_seed", null);
        // The seed is made once and read back on every later launch.
        if (seed == null) {
            seed = UUID.randomUUID().toString();
            sharedPreferences.edit().putString("random_seed", seed).apply();
        }
        randomSeed = seed;
        // Needs sharedPreferences, so it comes after the preferences are opened.
        Experiments.loadServerExperiments(sharedPreferences);

        // These managers are not kept in fields. The lines below reach NetworkManager and
        // UsageManagerV1 through their static instance fields, so each is created before its first
        // use.
        new NetworkManager(appContext, new CookieManager());
        new DownloadManager(appContext);
        new BitmapManager(appContext);
        // the network manager starts paused; it runs unless the app has paused its network
        NetworkManager.instance.refreshNetworkStatus();
        database = new DatabaseHandler$Helper(appContext);
        // Runs before watchStaticFiles, so it uses the default ConfigSetting's system-font
        // languages. The result is cached under "normal", and a later config.json does not change
        // it.
        defaultTypeface = getTypeface("normal");

        // the user comes from the stored uid; "0" is a user that has not been set up
        String uid = uidPrefs.getString("uid", "0");
        // A missing uid gives User("0"), the same value that sign-out and resetUser store, so all
        // these cases start from a user that is not set up.
        user = new User(uid);
        hasUser = true;
        // the client experiments bucket the install: a new user keeps its groups when its uid comes
        userId = udid;

        new UsageManagerV1(appContext);
        UsageManagerV1.instance.uploader.start();
        // Registers the usage manager to be told when the network goes idle.
        NetworkManager.instance.idleObservers.registerObserver(new UsageManagerV1$2(UsageManagerV1.instance));
        // Must come after user, appMode and UsageManagerV1 exist, since it reads the first two and
        // pushes the info to the third.
        updateUsageInfo();
        FlipboardUsageManager.getInstance();

        new HintManager(this);
        // Runs last, so the config callbacks that write configSetting and the service lists find
        // the rest of the manager ready.
        watchStaticFiles();
    }

    /**
     * The manager is itself the Flap client, so this returns this.
     */
    public final Flap getFlap() {
        return this;
    }

    public static String getDefaultServerBaseUrl() {
        // chinaBuild is a false constant, so this always returns the second url.
        return chinaBuild ? "https://china.service.example" : "https://prod.service.example";
    }

    /*
     * Versions
     */

    public final String getVersion() {
        return getVersionNumber();
    }

    public final String getAppVersion() {
        return getVersionNumber();
    }

    /**
     * The version name without its build number, e.g. "3.2" for "3.2.1".
     */
    public final String getMinorVersion() {
        String name = getVersionName();
        int dot = name.indexOf('.');
        if (dot >= 0) {
            // For "3.2.1" the second dot is at index 3, so "3.2" is returned. "3.2" has no second
            // dot and comes back whole, as does "3".
            int second = name.indexOf('.', dot + 1);
            if (second > 0) {
                return name.substring(0, second);
            }
        }
        return name;
    }

    /**
     * The version the user first activated the app with, recorded on the first launch.
     */
    public final String getActivatedVersion() {
        // The first call ever stores the version running at that moment; later calls return that
        // stored value, even after upgrades.
        String activated = sharedPreferences.getString("activated_version", null);
        if (activated == null) {
            activated = getVersion();
            sharedPreferences.edit().putString("activated_version", activated).apply();
        }
        return activated;
    }

    public final String getUrl(String path, User user, Object... params) {
        return buildUrl(path, user, params);
    }

    /**
     * Turns a path of the server into a full url; an absolute url is returned unchanged.
     */
    public final String getFullUrl(String url) {
        // Null passes through, and any url containing "://" counts as absolute. Both "feed" and
        // "/feed" become serverBaseUrl + "/feed", so a base url ending in "/" would give a double
        // slash.
        if (url == null || url.contains("://")) {
            return url;
        }
        return serverBaseUrl + (url.startsWith("/") ? url : "/" + url);
    }

    public static String resolveUrl(String url) {
        // Needs instance to be set.
        return instance.getFullUrl(url);
    }

    /**
     * Fills the {udid}, {tuuid} and {userid} placeholders of a server-supplied html snippet.
     */
    public final String resolveHtml(String html) {
        if (html == null) {
            return null;
        }
        // Each replace substitutes every occurrence. With no user, {userid} becomes "0", the uid a
        // not-yet-set-up user holds.
        return html.replace("{udid}", udid).replace("{tuuid}", tuuid).replace("{userid}", user == null ? "0" : user.uid);
    }

    /*
     * Threads and timers
     */

    public static boolean isMainThread() {
        // A thread without a looper gets null from myLooper and counts as off the main thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Logs a warning when called off the main thread.
     */
    public static void checkThread(String where) {
        // Only logs; the caller goes on running on whatever thread it is on.
        if (!isMainThread()) {
            log.warning("%s called off the main thread: %s", where, Thread.currentThread().getName());
        }
    }

    public static void checkMainThread(String where) {
        checkThread(where);
    }

    /**
     * Logs a warning when the manager is used before it has been created.
     */
    public static void checkState() {
        // Only warns; it does not stop the caller.
        if (instance == null || !instance.hasUser) {
            log.warning("FlipboardManager used before it was set up");
        }
    }

    public final void runOnUiThread(Runnable r) {
        // On the main thread, r runs before this returns; elsewhere it is queued, so callers
        // cannot count on either order.
        if (isMainThread()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    public final void runOnMainThread(Runnable r) {
        runOnUiThread(r);
    }

    public final void post(Runnable r) {
        // These post variants always queue, even when called on the main thread, so r runs after
        // the current message completes rather than inside it.
        mainHandler.post(r);
    }

    public final void postOnUiThread(Runnable r) {
        mainHandler.post(r);
    }

    public final void postOnMainThread(Runnable r) {
        mainHandler.post(r);
    }

    public final void postToMainThread(Runnable r) {
        mainHandler.post(r);
    }

    public final void postToUiThread(Runnable r) {
        mainHandler.post(r);
    }

    /**
     * Posts to the main thread behind the layout and drawing already queued there.
     */
    public final void postAfterRender(String name, Runnable r) {
        // A plain post, but wrapped in NamedTask so a RuntimeException from r is logged instead of
        // reaching the main looper.
        mainHandler.post(new FlipboardManager$NamedTask(name, r));
    }

    public final void postDelayed(long delayMillis, Runnable r) {
        // Both postDelayed overloads do the same thing; only the argument order differs.
        mainHandler.postDelayed(r, delayMillis);
    }

    public final void postDelayed(Runnable r, long delayMillis) {
        mainHandler.postDelayed(r, delayMillis);
    }

    /**
     * Runs a task on the background pool.
     */
    public final void runTask(String name, Runnable r) {
        // Wrapped in NamedTask, so a failure is logged under the task's name.
        taskPool.execute(new FlipboardManager$NamedTask(name, r));
    }

    public final void runInBackground(String name, Runnable r) {
        runTask(name, r);
    }

    /**
     * Queues a task on the single background task thread; tasks run one at a time in order.
     */
    public final void postTask(String name, Runnable r) {
        // A task that blocks here holds up every task queued after it.
        taskQueue.post(name, r);
    }

    public final void post(String name, Runnable r) {
        // Despite the name, this overload goes to the background task queue, while post(Runnable)
        // goes to the main thread.
        taskQueue.post(name, r);
    }

    public final void execute(String name, Runnable r) {
        taskQueue.post(name, r);
    }

    /**
     * Runs a task on the timer thread after the delay.
     */
    public final TimerTask schedule(long delayMillis, final Runnable r) {
        // The returned TimerTask lets the caller cancel it before it fires. r is not wrapped in
        // NamedTask, so nothing here catches its exceptions.
        TimerTask task = new FlipboardManager$RunnableTimerTask(r);
        timer.schedule(task, delayMillis);
        return task;
    }

    public final void runDelayed(long delayMillis, Runnable r) {
        schedule(delayMillis, r);
    }

    public final void cancel(Flap$FlapRequest request) {
        // A null request is ignored.
        if (request != null) {
            request.cancel();
        }
    }

    public final void trace(String where) {
        // developerMode is false in this build, so nothing is logged.
        if (developerMode) {
            log.info("trace: %s on %s", where, Thread.currentThread().getName());
        }
    }

    /*
     * Database
     */

    /**
     * Runs the handler on the calling thread against a table of the app database, one handler at
     * a time. The flag opens the database for writing.
     */
    public final void databaseOperation(String table, boolean write, DatabaseHandler handler) {
        database.perform(table, write, handler);
    }

    /**
     * databaseTask passes write true and runDatabaseTask passes false; choose by whether the
     * handler changes rows.
     */
    public final void databaseTask(String table, DatabaseHandler handler) {
        database.perform(table, true, handler);
    }

    public final void runDatabaseTask(String table, DatabaseHandler handler) {
        database.perform(table, false, handler);
    }

    /*
     * Observers
     */

    public final void addObserver(Observer observer) {
        observable.addObserver(observer);
    }

    public final void removeObserver(Observer observer) {
        observable.removeObserver(observer);
    }

    final void notifyObservers(FlipboardManager$SectionsAndAccountMessage message, Object arg) {
        // In this class RESET_SECTIONS, the two account messages and USER_STATE_CHANGED carry the
        // user as the argument, and ACCOUNT_REMOVED carries the service id.
        observable.notifyObservers(message, arg);
    }

    /*
     * Configuration: config.json, services.json, contentGuide.json, dynamicStrings.json
     */

    private void watchStaticFiles() {
        // Set before any file is watched, so readers know config.json has not settled yet; each of
        // its three callbacks clears it.
        settingsLoadPending = true;
        watchRemoteFile("config.json", new RemoteWatchedFile.Observer() {
            @Override
            public void onFileLoaded(String name, byte[] bytes, boolean fromCache) {
                // A file that fails to parse leaves the previous setting and configSettingsLoaded
                // as they were.
                ConfigSetting setting = JsonSerializationWrapper.fromBytes(bytes, ConfigSetting.class);
                if (setting != null) {
                    // configSetting is written before the loaded flag. Both are volatile, so a
                    // thread that reads the flag as true also sees this setting.
                    configSetting = setting;
                    configSettingsLoaded = true;
                }
                settingsLoadPending = false;
            }

            @Override
            public void onFileFailed(String error) {
                log.warning("config.json failed: %s", error);
                settingsLoadPending = false;
            }

            @Override
            public void onFileMaintenance(String reason) {
                settingsLoadPending = false;
                // The maintenance dialog shows only when an active activity is in front.
                showDownForMaintenance();
            }
        });
        watchRemoteFile("services.json", new RemoteWatchedFile.Observer() {
            @Override
            public void onFileLoaded(String name, byte[] bytes, boolean fromCache) {
                FLObject services = JsonSerializationWrapper.fromBytes(bytes, FLObject.class);
                if (services != null) {
                    // Services read from the bundled copy of the file are marked as not coming
                    // from the server.
                    boolean fromServer = !remoteWatchedFile(name).isBundled();
                    // Both lists are rebuilt on every load; a missing key gives an empty list
                    // rather than keeping the old one.
                    configServices = readServices(services.get("services"), fromServer);
                    readLaterServices = readServices(services.get("readLaterServices"), fromServer);
                }
            }

            @Override
            public void onFileFailed(String error) {
                log.warning("services.json failed: %s", error);
            }

            @Override
            public void onFileMaintenance(String reason) {
                showDownForMaintenance();
            }
        });
        watchRemoteFile("contentGuide.json", new RemoteWatchedFile.Observer() {
            @Override
            public void onFileLoaded(String name, byte[] bytes, boolean fromCache) {
                ConfigContentGuide guide = JsonSerializationWrapper.fromBytes(bytes, ConfigContentGuide.class);
                // A guide without editions keeps the current edition, while an empty editions list
                // clears it to null.
                if (guide != null && guide.editions != null) {
                    setContentGuideEditions(guide.editions);
                }
            }

            @Override
            public void onFileFailed(String error) {
                log.warning("contentGuide.json failed: %s", error);
            }

            @Override
            public void onFileMaintenance(String reason) {
                showDownForMaintenance();
            }
        });
        watchRemoteFile("dynamicStrings.json", new RemoteWatchedFile.Observer() {
            @Override
            public void onFileLoaded(String name, byte[] bytes, boolean fromCache) {
                // The result is stored even when it is null, so a load that fails to parse drops
                // the earlier strings.
                dynamicStrings = JsonSerializationWrapper.fromBytes(bytes, FLObject.class);
            }

            @Override
            public void onFileFailed(String error) {
                log.warning("dynamicStrings.json failed: %s", error);
            }

            @Override
            public void onFileMaintenance(String reason) {
                showDownForMaintenance();
            }
        });
    }

    private RemoteWatchedFile remoteWatchedFile(String name) {
        // Returns null for a name that was never watched.
        synchronized (remoteWatchedFiles) {
            return remoteWatchedFiles.get(name);
        }
    }

    private static List<ConfigService> readServices(Object list, boolean fromServer) {
        List<ConfigService> result = new ArrayList<>();
        if (list != null) {
            // The generic value is turned back into JSON and parsed as ConfigService[]; a null
            // list or a failed parse gives an empty list.
            ConfigService[] services = JsonSerializationWrapper.fromJson(JsonSerializationWrapper.toJson(list), ConfigService[].class);
            if (services != null) {
                for (ConfigService service : services) {
                    // Marks each service with where the file came from.
                    service.fromServer = fromServer;
                    result.add(service);
                }
            }
        }
        return result;
    }

    /**
     * Starts watching a static file of the server (once per name) and adds the observer, which is
     * told at once when the file is already loaded.
     */
    public final RemoteWatchedFile watchRemoteFile(String name, RemoteWatchedFile.Observer observer) {
        RemoteWatchedFile file;
        boolean created = false;
        // Lookup and insert happen under one lock, so two callers with the same name share one
        // RemoteWatchedFile and only the creating call starts it.
        synchronized (remoteWatchedFiles) {
            file = remoteWatchedFiles.get(name);
            if (file == null) {
                file = new RemoteWatchedFile(this, name);
                remoteWatchedFiles.put(name, file);
                created = true;
            }
        }
        if (observer != null) {
            // The observer is added before start, so it is registered before the first load of a
            // new file begins; adding and starting both happen outside the lock.
            file.addObserver(observer);
        }
        if (created) {
            file.start();
        }
        return file;
    }

    public final RemoteWatchedFile getWatchedFile(String name, RemoteWatchedFile.Observer observer) {
        return watchRemoteFile(name, observer);
    }

    /**
     * All the config getters return the same current object, which is the default ConfigSetting
     * until config.json loads.
     */
    public final ConfigSetting getConfig() {
        return configSetting;
    }

    public final ConfigSetting getAppConfig() {
        return configSetting;
    }

    public final ConfigSetting getConfigSetting() {
        return configSetting;
    }

    /**
     * The terms of use and privacy policy urls come with config.json.
     */
    public final ConfigSetting getLegalConfig() {
        return configSetting;
    }

    public final boolean isConfigSettingsLoaded() {
        // Stays false when config.json never parsed, even after settingsLoadPending clears.
        return configSettingsLoaded;
    }

    public final List<ConfigService> getConfigServices() {
        return configServices;
    }

    /**
     * The service of that id, from the services or the read-later services; an unknown id gives
     * a service named after the id.
     */
    public final ConfigService getConfigService(String id) {
        // Never null. For an unknown id "foo", a new service with id and name "foo" is built on
        // each call and is not added to either list; a null id gives one with a null id and name.
        ConfigService service = findConfigService(id);
        if (service == null) {
            service = new ConfigService();
            service.id = id;
            service.name = id;
        }
        return service;
    }

    private ConfigService findConfigService(String id) {
        // A linear search where the first match wins, with regular services searched before
        // read-later ones; a null id finds nothing.
        if (id != null) {
            for (ConfigService service : configServices) {
                if (id.equals(service.id)) {
                    return service;
                }
            }
            for (ConfigService service : readLaterServices) {
                if (id.equals(service.id)) {
                    return service;
                }
            }
        }
        return null;
    }

    public final boolean isServiceId(String id) {
        return findConfigService(id) != null;
    }

    /**
     * A service the user signs in to, rather than one only read from.
     */
    public final boolean isLoginService(String id) {
        // A service counts as a login service only when it has an authenticationEndPoint; unknown
        // ids never do.
        ConfigService service = findConfigService(id);
        return service != null && service.authenticationEndPoint != null;
    }

    public final void setContentGuideEditions(List<ConfigEdition> editions) {
        // The loop does not stop at the first match, so when editions A and B are both flagged
        // current, B wins. A list with none flagged, or a null list, gives null.
        ConfigEdition current = null;
        if (editions != null) {
            for (ConfigEdition edition : editions) {
                if (edition.currentEdition) {
                    current = edition;
                }
            }
        }
        contentGuideEdition = current;
    }

    /**
     * A string of dynamicStrings.json for the device language, falling back to English and then
     * to the key itself.
     */
    public final String getLocalizedString(String key) {
        // The table is read once into a local, so a reload during the lookup cannot switch tables
        // halfway.
        FLObject strings = dynamicStrings;
        if (strings != null) {
            String language = Locale.getDefault().getLanguage();
            // On a de_DE device the tables tried are "de_DE", "de" and then "en"; the first that
            // has the key wins.
            for (String lang : new String[]{Locale.getDefault().toString(), language, "en"}) {
                FLObject table = strings.getObject(lang);
                if (table != null && table.getString(key) != null) {
                    return table.getString(key);
                }
            }
        }
        return key;
    }

    /**
     * Typefaces come from assets/fonts/&lt;name&gt;.ttf, except for the languages that config.json
     * says use the system fonts.
     */
    public final synchronized Typeface getTypeface(String name) {
        // synchronized guards the typefaces cache; a null name is treated as "normal".
        if (name == null) {
            name = "normal";
        }
        Typeface typeface = typefaces.get(name);
        if (typeface == null) {
            List<String> systemFontLanguages = configSetting.SystemFontLanguages;
            // The system-font check uses the config current at the first request for a name. The
            // result is cached, so a later config.json does not change it.
            if (systemFontLanguages == null || !systemFontLanguages.contains(Locale.getDefault().getLanguage())) {
                try {
                    // A missing asset throws a RuntimeException, which is logged before falling
                    // through to a system typeface.
                    typeface = Typeface.createFromAsset(appContext.getAssets(), "fonts/" + name + ".ttf");
                } catch (RuntimeException e) {
                    log.warning("no font %s: %s", name, e);
                }
            }
            if (typeface == null) {
                // Names containing "bold", such as "bold", get the system bold face. The fallback
                // is cached too, so a missing asset is not retried.
                typeface = name.contains("bold") ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
            }
            typefaces.put(name, typeface);
        }
        return typeface;
    }

    public final synchronized FLAudioManager getAudioManager() {
        // Created on first use; the lock makes sure only one audio manager is built.
        if (audioManager == null) {
            audioManager = new FLAudioManager(appContext);
        }
        return audioManager;
    }

    public final RootScreenStyle getRootScreenStyle() {
        // Needs FlipboardApplication.instance to be set.
        return FlipboardApplication.instance.tabletMode ? RootScreenStyle.TOC : RootScreenStyle.TAB;
    }

    public final FlipboardManager$DrawerState getDrawerState() {
        return drawerState;
    }

    public final boolean isSharingDisabled() {
        // Reads the default ConfigSetting until config.json loads.
        return configSetting.DisablePeerToPeerSharing;
    }

    public static boolean flipItDisabled() {
        // Needs instance, and reads the current configSetting, which is the default until
        // config.json loads.
        return !instance.configSetting.MagazineEnabled;
    }

    public final boolean isPageboxDisabled() {
        // Read from the settings on each call, defaulting to false.
        return sharedPreferences.getBoolean("disable_pagebox", false);
    }

    /**
     * Restricted mode (the demo build on display devices) hides profiles and item actions.
     */
    public static boolean isRestrictedMode() {
        // isDemoMode compares the store constant with "demo", so this is false in this build.
        return instance.isDemoMode();
    }

    public static boolean skipUserSetup() {
        return bundledBuild;
    }

    public final void onSettingsChanged() {
        // Recomputes the mode from the application's tablet flag and pushes it, with the ids, to
        // usage reporting.
        appMode = FlipboardApplication.instance.tabletMode ? "tablet" : "phone";
        updateUsageInfo();
    }

    private void updateUsageInfo() {
        // The same keys are rewritten on each call; with no user, the userid is "0".
        usageInfo.put("udid", udid);
        usageInfo.put("tuuid", tuuid);
        usageInfo.put("userid", user == null ? "0" : user.uid);
        usageInfo.put("appMode", appMode);
        // Guarded because this can run before the usage manager exists.
        if (UsageManagerV1.instance != null) {
            UsageManagerV1.instance.update(usageInfo);
        }
    }

    /*
     * Activity and network state
     */

    /**
     * The activity in front; the app coming back from the background gets its network back.
     */
    public final void setCurrentActivity(FlipboardActivity activity) {
        currentActivity = activity;
        // Only a return after the background pause task has fired turns the network back on; an
        // ordinary switch between activities changes nothing here.
        if (paused) {
            paused = false;
            networkPaused = false;
            NetworkManager.instance.refreshNetworkStatus();
        }
    }

    /**
     * The home screen came to the front: sections older than config.json's
     * AutomaticReloadMinimumTimeIntervalAway (seconds) are refreshed.
     */
    public final void onActivityResumed(Activity activity) {
        // Activities that are not a FlipboardActivity do not become current, but they still
        // trigger the staleness check.
        if (activity instanceof FlipboardActivity) {
            setCurrentActivity((FlipboardActivity) activity);
        }
        // The setting is in seconds, so a value of 1800 becomes 1,800,000 ms.
        user.refreshIfStale(configSetting.AutomaticReloadMinimumTimeIntervalAway * 1000L);
    }

    /**
     * When no activity comes back within config.json's PauseNetworkAfterBackgroundedDelay
     * (seconds), the app counts as in the background and its network is paused.
     */
    public final void onActivityPaused(Activity activity) {
        // Cleared only if the pausing activity is still the current one, so an activity that has
        // already resumed stays current.
        if (currentActivity == activity) {
            currentActivity = null;
        }
        // The delay is in seconds: with 60, the task runs on the timer thread 60,000 ms later.
        // Each pause schedules its own task, and a task that finds an activity current again does
        // nothing.
        schedule(configSetting.PauseNetworkAfterBackgroundedDelay * 1000L, new Runnable() {
            @Override
            public void run() {
                if (currentActivity == null) {
                    paused = true;
                    networkPaused = true;
                    NetworkManager.instance.refreshNetworkStatus();
                }
            }
        });
    }

    /**
     * True while the app is in the background with its network paused.
     */
    public final boolean isPaused() {
        // True after the background pause even if only one of the two flags is set.
        return paused || networkPaused;
    }

    /**
     * Feeds are frozen when the network is paused in the background or a sign-out is resetting
     * the user.
     */
    public final boolean feedsFrozen() {
        return isPaused() || blockingInput;
    }

    public final boolean isBusy() {
        return busyCount.get() > 0;
    }

    public final boolean isBlockingInput() {
        return blockingInput;
    }

    public static boolean isLoggedIn() {
        // Needs instance; a user without a Flipboard account counts as logged out.
        return instance.user != null && !instance.user.isMissingFlipboardAccount();
    }

    public final void showDownForMaintenance() {
        // The field is read once into a local; with no current activity, or an inactive one, the
        // notice is dropped.
        FlipboardActivity activity = currentActivity;
        if (activity != null && activity.isActive) {
            DialogHandler.showMaintenanceDialog(activity);
        }
    }

    public final void handleMaintenance() {
        showDownForMaintenance();
    }

    public static void notifyLoadFailed() {
        // Same rule as showDownForMaintenance: without an active current activity, nothing is
        // shown.
        FlipboardActivity activity = instance.currentActivity;
        if (activity != null && activity.isActive) {
            DialogHandler.showGenericErrorDialog(activity);
        }
    }

    public static void notifyError() {
        // Only reports a usage event; nothing is shown to the user.
        UsageEventV1.report("unwanted.usage_file_invalid");
    }

    /**
     * An update prompt is due when config.json names a newer version than this one, the app was
     * launched often enough, and the prompt was shown fewer than MaxUpdateAlerts times for this
     * version.
     */
    public final boolean isUpdatePromptDue() {
        // config is read once, so every condition uses the same settings. Example:
        // AppLatestVersion "3.10", running "3.9", 5 launches against MinLaunchesToDisplayUpdate 3,
        // and update_alert_count 0 against MaxUpdateAlerts 2 gives true.
        ConfigSetting config = configSetting;
        return config.AppLatestVersion != null && compareVersions(config.AppLatestVersion, getVersionName()) > 0
                && FlipboardApplication.getCurrentVersionLaunchCount() >= config.MinLaunchesToDisplayUpdate
                && sharedPreferences.getInt("update_alert_count", 0) < config.MaxUpdateAlerts;
    }

    public final void recordUpdatePromptShown() {
        // A read-modify-write of the counter that isUpdatePromptDue compares with MaxUpdateAlerts.
        sharedPreferences.edit().putInt("update_alert_count", sharedPreferences.getInt("update_alert_count", 0) + 1).apply();
    }

    /**
     * The rating prompt is due once: after MinLaunchesToDisplayRateMe launches and
     * MinTimeToDisplayRateMe days since the first launch.
     */
    public final boolean isRatePromptDue() {
        ConfigSetting config = configSetting;
        // A MinLaunchesToDisplayRateMe of zero or less turns the prompt off. The rate_prompt_time
        // key, written by showRatePrompt, makes it a one-time prompt.
        if (config.MinLaunchesToDisplayRateMe <= 0 || sharedPreferences.contains("rate_prompt_time")) {
            return false;
        }
        // Without a stored firstLaunchTime the default is now, so the time test fails unless the
        // minimum is zero or less.
        long firstLaunch = sharedPreferences.getLong("firstLaunchTime", System.currentTimeMillis());
        // MinTimeToDisplayRateMe is in days: 3 gives 3 × 86,400,000 = 259,200,000 ms.
        return FlipboardApplication.getLaunchCount() >= config.MinLaunchesToDisplayRateMe
                && System.currentTimeMillis() - firstLaunch >= (long) (config.MinTimeToDisplayRateMe * 86400000L);
    }

    /**
     * Compares dotted version numbers part by part, e.g. "3.10" is newer than "3.9".
     */
    static int compareVersions(String a, String b) {
        // split takes a regex, so the dot is escaped.
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            // A missing part counts as 0, so "3.1" equals "3.1.0".
            int va = i < pa.length ? parseVersionPart(pa[i]) : 0;
            int vb = i < pb.length ? parseVersionPart(pb[i]) : 0;
            if (va != vb) {
                // The first differing part decides. For "3.10" against "3.9", 10 > 9 gives 1, even
                // though "3.10" sorts first as text.
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parseVersionPart(String part) {
        int end = 0;
        // Only leading digits count: "2b" gives 2, while "beta" and "" give 0. More digits than an
        // int holds make parseInt throw NumberFormatException.
        while (end < part.length() && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Integer.parseInt(part.substring(0, end));
    }

    public final void showUpdatePrompt(final FlipboardActivity activity) {
        // Without AppDownloadURL the prompt has only the cancel button; when tapped, a relative
        // url is made absolute with getFullUrl.
        final String url = configSetting.AppDownloadURL;
        FLAlertDialog.Builder builder = new FLAlertDialog.Builder(activity)
                .setTitle(activity.getString(flipboard.app.R.string.update_prompt_title))
                .setMessage(activity.getString(flipboard.app.R.string.update_prompt_message));
        builder.setNegativeButton(flipboard.app.R.string.button_cancel, null);
        if (url != null) {
            builder.setPositiveButton(flipboard.app.R.string.ok, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(android.content.DialogInterface dialog, int which) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(getFullUrl(url))));
                }
            });
        }
        activity.showAlert(builder);
    }

    public final void showRatePrompt(final Activity activity) {
        // Recorded before the dialog shows, so isRatePromptDue turns false whatever the user
        // picks; "rated" is set only by the OK button.
        sharedPreferences.edit().putLong("rate_prompt_time", System.currentTimeMillis()).apply();
        new FLAlertDialog.Builder(activity)
                .setTitle(activity.getString(flipboard.app.R.string.rate_prompt_title))
                .setMessage(activity.getString(flipboard.app.R.string.rate_prompt_message))
                .setNegativeButton(flipboard.app.R.string.button_cancel, null)
                .setPositiveButton(flipboard.app.R.string.ok, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        sharedPreferences.edit().putBoolean("rated", true).apply();
                        // Opens the store listing for this app's own package name.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                android.net.Uri.parse("market://details?id=" + appContext.getPackageName())));
                    }
                }).show();
    }

    /*
     * User
     */

    public final void saveUser(User user) {
        // The constructor reads this uid on the next launch to rebuild the user.
        appContext.getSharedPreferences("uid-prefs", Context.MODE_PRIVATE).edit().putString("uid", user.uid).apply();
    }

    public final void onUserUidSet(User user) {
        saveUser(user);
        updateUsageInfo();
    }

    public final void onUserStateChanged(User user) {
        // Observers receive the user itself as the argument.
        notifyObservers(FlipboardManager$SectionsAndAccountMessage.USER_STATE_CHANGED, user);
    }

    /**
     * Puts a user in place of the current one: stores its uid, moves observers over by telling
     * them to reset their sections, and starts loading its sections.
     */
    public final void replaceUser(User newUser) {
        User old = user;
        // Pending updates are cancelled only for a different user object; passing the current user
        // again skips that step.
        if (old != null && old != newUser) {
            cancelUpdates(old);
        }
        user = newUser;
        saveUser(newUser);
        updateUsageInfo();
        // Observers get the new user as the argument and drop sections taken from the old one.
        notifyObservers(FlipboardManager$SectionsAndAccountMessage.RESET_SECTIONS, newUser);
    }

    /**
     * The server told us to drop the local user: a fresh user replaces it and the first run
     * starts again on the next launch.
     */
    public final void resetUser(String reason) {
        log.warning("resetting user: %s", reason);
        // The flag makes the next launch run the first-run flow again.
        sharedPreferences.edit().putBoolean("do_first_launch", true).apply();
        // The old user is captured before replaceUser swaps the field, so only its section rows
        // are deleted. Unlike finishSignOut, the accounts table is left as it is.
        final User old = user;
        database.perform("sections", true, new DatabaseHandler() {
            @Override
            protected void run() {
                deleteRows("uid = ?", new String[]{old.uid});
            }
        });
        // replaceUser stores "0" as the uid, the same value a fresh install starts with.
        replaceUser(new User("0"));
    }

    /**
     * Starts a sync of the user's state with the server, unless one is running.
     */
    public final void syncUser(User user) {
        // Users without a uid are skipped.
        if (user.hasUid()) {
            user.addObserver(null);
        }
    }

    /**
     * Clears the stored uid so the next user is set up afresh.
     */
    public final void prepareForUserSetup() {
        // With no stored uid, the constructor builds User("0") on the next launch.
        appContext.getSharedPreferences("uid-prefs", Context.MODE_PRIVATE).edit().remove("uid").apply();
    }

    /**
     * Sets up a user that has no uid yet: its first feed request (cover stories) makes the server
     * assign one, which the request's userMetadata sets on the user.
     */
    public final void setupNewUser() {
        Flap$UpdateRequest request = createUpdateRequest(user, false);
        // Nothing is sent when the user has no cover stories section or the request refuses it.
        if (user.coverStoriesSection != null && request.addSection(user.coverStoriesSection, null, null)) {
            request.enqueue();
        }
    }

    /**
     * Demo builds (shown on store display devices) start every visitor with a fresh user.
     */
    public final boolean isDemoMode() {
        // store is the constant "store", so this is false, and shouldResetUser and
        // isRestrictedMode are false with it.
        return store.equals("demo");
    }

    public final boolean shouldResetUser() {
        return isDemoMode() && user.isInitialized();
    }

    public final void finishFirstRun() {
        sharedPreferences.edit().putBoolean("do_first_launch", false).apply();
        // The field is cleared before the call, so a callback that runs finishFirstRun again does
        // not run itself twice.
        if (loginCallback != null) {
            Runnable callback = loginCallback;
            loginCallback = null;
            callback.run();
        }
    }

    /**
     * Runs the task once the user's state has been synced with the server, whatever the outcome.
     */
    public final void runAfterSync(final Runnable task) {
        user.addObserver(new Observer<User, User.Message, Object>() {
            @Override
            public void notify(User u, User.Message message, Object arg) {
                // Other user messages are ignored; the task is posted to the main thread on either
                // sync result.
                if (message == User.Message.SYNC_SUCCEEDED || message == User.Message.SYNC_FAILED) {
                    postToMainThread(task);
                }
            }
        });
    }

    public final ConfigFirstLaunch getFirstLaunchConfig() throws IOException {
        // Loads on first use. A failed load throws and leaves the cache empty for the next call.
        if (firstLaunchConfig == null) {
            loadFirstLaunchConfig();
        }
        return firstLaunchConfig;
    }

    /**
     * Reads the sections offered on first launch from assets/first_launch.json.
     */
    public final ConfigFirstLaunch loadFirstLaunchConfig() throws IOException {
        ConfigFirstLaunch config;
        InputStream in = appContext.getAssets().open("first_launch.json");
        try {
            config = JsonSerializationWrapper.fromStream(in, ConfigFirstLaunch.class);
        } finally {
            // Closed in finally, so the stream is released even when parsing throws.
            in.close();
        }
        // A config without SectionsToChooseFrom is rejected with an IOException and is not cached.
        if (config == null || config.SectionsToChooseFrom == null) {
            throw new IOException("invalid first_launch.json");
        }
        firstLaunchConfig = config;
        return config;
    }

    /**
     * Reads the topics of the topic picker from assets/first_launch_topics.json.
     */
    public final FirstLaunchTopicInfo getFirstLaunchTopicInfo() throws IOException {
        if (firstLaunchTopicInfo == null) {
            InputStream in = appContext.getAssets().open("first_launch_topics.json");
            try {
                firstLaunchTopicInfo = JsonSerializationWrapper.fromStream(in, FirstLaunchTopicInfo.class);
            } finally {
                in.close();
            }
            // On a failed parse the field is left null, so the next call reads the asset again.
            if (firstLaunchTopicInfo == null) {
                throw new IOException("invalid first_launch_topics.json");
            }
        }
        return firstLaunchTopicInfo;
    }

    /*
     * Sign-in, accounts and sign-out
     */

    /** errorcode of a login the server refuses because it would replace the account on this device. */
    static final int LOGIN_ERROR_SWITCH_ACCOUNT = 1103;

    /**
     * Signs in with email and password. When signing in would replace the account on this device,
     * the server refuses it (errorcode 1103) unless forced and the observer gets SWITCHAROO;
     * cancelling the returned request gives CANCELED.
     */
    public final Flap$FlapRequest login(String email, String password, final boolean force,
                                        final Observer<FlipboardManager, FlipboardManager$LoginMessage, Object> observer) {
        // Counts as busy until one of the two callbacks below runs and decrements it.
        busyCount.incrementAndGet();
        // A one-element array, so the anonymous request and the observer can share a flag that
        // both can write.
        final boolean[] canceled = new boolean[1];
        Flap$LoginRequest request = new Flap$LoginRequest(this, user) {
            @Override
            public boolean cancel() {
                // Cancel only sets the flag and does not call the superclass cancel, so the
                // request still completes; its callback then reports CANCELED without applying the
                // result.
                canceled[0] = true;
                return true;
            }
        };
        return request.login(email, password, force, false, new Flap$AccountRequestObserver() {
            @Override
            public void notifySuccess(UserInfo info) {
                busyCount.decrementAndGet();
                // A cancelled sign-in leaves the local user untouched, even when the server
                // accepted it.
                if (canceled[0]) {
                    observer.notify(FlipboardManager.this, FlipboardManager$LoginMessage.CANCELED, null);
                } else {
                    loginWithUserInfo(info, observer);
                }
            }

            @Override
            public void notifyErrorCode(int errorCode, String description) {
                busyCount.decrementAndGet();
                if (canceled[0]) {
                    observer.notify(FlipboardManager.this, FlipboardManager$LoginMessage.CANCELED, null);
                } else if (errorCode == LOGIN_ERROR_SWITCH_ACCOUNT) {
                    observer.notify(FlipboardManager.this, FlipboardManager$LoginMessage.SWITCHAROO, description);
                } else {
                    observer.notify(FlipboardManager.this, FlipboardManager$LoginMessage.FAILED, description);
                }
            }
        });
    }

    /**
     * Makes the signed-in account of the server's answer the local user: another uid replaces
     * the user, then accounts, magazines and state are taken from the info.
     */
    public final void loginWithUserInfo(UserInfo info, Observer<FlipboardManager, FlipboardManager$LoginMessage, Object> observer) {
        // The numeric userid becomes the uid string.
        String uid = String.valueOf(info.userid);
        // Read before any change, so the notification below can tell a new account from an update.
        boolean hadAccount = !user.isMissingFlipboardAccount();
        // There are three cases. A user with a different uid is replaced by a new User, which
        // sends RESET_SECTIONS first; a user without a uid takes this uid and keeps its sections;
        // the same uid keeps the user as it is.
        if (user.hasUid() && !user.uid.equals(uid)) {
            replaceUser(new User(uid));
        } else if (!user.hasUid()) {
            user.setUid(uid);
        }
        // Applied to user after any swap, so the accounts land on the new user when one was
        // created.
        user.setAccounts(info.myServices, info.myReadLaterServices);
        if (info.magazines != null) {
            user.setMagazines(info.magazines);
        }
        // State is applied only when the server sent some; a null or empty list leaves the user's
        // state alone.
        if (info.states != null && !info.states.isEmpty()) {
            user.applyUserState(new UserState(info));
        }
        saveUser(user);
        // FLIPBOARD_ACCOUNT_CREATED when the previous user had no Flipboard account, UPDATED
        // otherwise, with the user as the argument.
        notifyObservers(hadAccount ? FlipboardManager$SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_UPDATED
                : FlipboardManager$SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_CREATED, user);
        // A null observer is allowed; then only the manager's own observers hear of the sign-in.
        if (observer != null) {
            observer.notify(this, FlipboardManager$LoginMessage.SUCCEEDED, info);
        }
    }

    /**
     * After a sign-in: relogin prompts may show again and the user's sections are refreshed.
     */
    public final void onLoginCompleted() {
        reloginShown = false;
        user.refreshSections(false);
    }

    /**
     * Removes a linked service account on the server, then locally with its private sections.
     */
    public final void logoutService(final String service) {
        // Accounts are removed locally only after the server confirms. On failure they stay, and
        // an error dialog may show.
        Flap$LogoutRequest request = new Flap$LogoutRequest(this, user);
        request.service = service;
        request.observer = new Flap$JSONResultObserver() {
            @Override
            public void notifySuccess(FLObject result) {
                List<Account> accounts = new ArrayList<>();
                // Matching accounts are collected first and removed afterwards, so user.accounts
                // is not changed while it is being iterated.
                for (Account account : user.accounts.values()) {
                    if (account.getService().equals(service)) {
                        accounts.add(account);
                    }
                }
                user.removeAccounts(accounts);
                // Observers get the service id here, not the user.
                notifyObservers(FlipboardManager$SectionsAndAccountMessage.ACCOUNT_REMOVED, service);
            }

            @Override
            public void notifyFailure(String message) {
                log.warning("removing %s failed: %s", service, message);
                notifyLoadFailed();
            }
        };
        request.enqueue();
    }

    public final void removeAccount(String service) {
        logoutService(service);
    }

    public final Collection<Account> getAccounts() {
        return user.accounts.values();
    }

    /**
     * Opens the sign-in screen of a service.
     */
    public final void startServiceLogin(Activity activity, String service) {
        Intent intent = new Intent(activity, ServiceLoginActivity.class);
        // The service id travels in the "service" extra.
        intent.putExtra("service", service);
        activity.startActivity(intent);
    }

    /**
     * A disabled service shows its message; with login true the user may sign in to it again.
     */
    public final void handleDisabledService(final FlipboardActivity activity, final String service, boolean login, final Runnable onDismiss) {
        // getConfigService never returns null, so an unknown id still gives the dialog a title.
        ConfigService config = getConfigService(service);
        FLAlertDialog.Builder builder = new FLAlertDialog.Builder(activity)
                .setTitle(config.getName())
                .setMessage(activity.getString(flipboard.app.R.string.service_disabled_message));
        builder.setNegativeButton(flipboard.app.R.string.button_cancel, null);
        if (login) {
            builder.setPositiveButton(flipboard.app.R.string.ok, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(android.content.DialogInterface dialog, int which) {
                    startServiceLogin(activity, service);
                }
            });
        }
        // A finishing activity gets no dialog, and onDismiss is then never run.
        if (activity.isFinishing()) {
            return;
        }
        FLAlertDialog dialog = builder.show();
        if (onDismiss != null) {
            // onDismiss runs however the dialog closes, whether by a button or otherwise.
            dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(android.content.DialogInterface d) {
                    onDismiss.run();
                }
            });
        }
    }

    /**
     * Signs out of Flipboard: the server forgets the account, the local user is replaced by a
     * fresh one and the app starts again with the first run.
     */
    public final void signOut(FlipboardActivity activity) {
        // Restarts from the launch screen and has no list to disable.
        signOut(activity, null, true);
    }

    /**
     * Signs out; the list of the content drawer stops taking input meanwhile, and with restart
     * the app starts again from the launch screen, else only the activity closes.
     */
    public final void signOut(final FlipboardActivity activity, EditableListView listView, final boolean restart) {
        if (listView != null) {
            listView.setEnabled(false);
        }
        // Set before the request, so feedsFrozen and isBlockingInput are true while the server
        // answers.
        blockingInput = true;
        busyCount.incrementAndGet();
        Flap$LogoutRequest request = new Flap$LogoutRequest(this, user);
        request.service = "flipboard";
        request.observer = new Flap$JSONResultObserver() {
            @Override
            public void notifySuccess(FLObject result) {
                finishSignOut(activity, restart);
            }

            @Override
            public void notifyFailure(String message) {
                log.warning("sign out failed: %s", message);
                // A failed server sign-out still signs out locally, through the same path as
                // success.
                finishSignOut(activity, restart);
            }
        };
        request.enqueue();
    }

    private void finishSignOut(final FlipboardActivity activity, final boolean restart) {
        // Captured before replaceUser swaps the field, so the section rows removed are the old
        // user's.
        final User old = user;
        database.perform("sections", true, new DatabaseHandler() {
            @Override
            protected void run() {
                deleteRows("uid = ?", new String[]{old.uid});
            }
        });
        database.perform("accounts", true, new DatabaseHandler() {
            @Override
            protected void run() {
                // A null selection deletes every row of the accounts table.
                deleteRows(null, null);
            }
        });
        // The stored uid is removed, then replaceUser stores "0", so the next launch starts with a
        // user that is not set up.
        prepareForUserSetup();
        sharedPreferences.edit().putBoolean("do_first_launch", true).apply();
        replaceUser(new User("0"));
        // Cleared only after the user is replaced, so feeds stay frozen until the new user is in
        // place.
        blockingInput = false;
        busyCount.decrementAndGet();
        // Posted so the activity is started and finished on the main thread, whichever thread ran
        // the callback.
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                    if (restart) {
                        Intent intent = LaunchActivity.getLaunchIntent(activity);
                        // CLEAR_TOP together with NEW_TASK brings the launch screen up over the
                        // app's task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                    // The activity finishes with or without restart; a null activity skips both
                    // steps.
                    activity.finish();
                }
            }
        });
    }

    /*
     * Sections
     */

    /**
     * Fetches new items for the given sections in one update request.
     */
    public final void fetchSections(List<Section> sections) {
        // Nothing is fetched for a null or empty list, or while the app is paused.
        if (sections == null || sections.isEmpty() || isPaused()) {
            return;
        }
        Flap$UpdateRequest request = createUpdateRequest(user, false);
        boolean added = false;
        for (Section section : sections) {
            // |= keeps added true once any section is accepted; the request is sent and kept in
            // pendingTask only when one was.
            added |= request.addSection(section, null, null);
        }
        if (added) {
            pendingTask = request;
            request.enqueue();
        }
    }

    /**
     * Fetches every stale section of the user.
     */
    public final void refreshStaleSections(boolean userInitiated) {
        if (isPaused()) {
            return;
        }
        List<Section> stale = new ArrayList<>();
        for (Section section : user.sections) {
            // Placeholder sections are never fetched, even when stale.
            if (section.stale && !section.meta.isPlaceHolder) {
                stale.add(section);
            }
        }
        if (stale.isEmpty()) {
            return;
        }
        Flap$UpdateRequest request = createUpdateRequest(user, userInitiated);
        boolean added = false;
        for (Section section : stale) {
            if (request.addSection(section, null, null)) {
                // Only accepted sections lose their stale flag; a section the request refused
                // stays stale for the next call.
                section.stale = false;
                added = true;
            }
        }
        if (added) {
            pendingTask = request;
            request.enqueue();
        }
    }

    /**
     * Asks the server for the meta data of the sections only (no items), when config.json allows.
     */
    public final void fetchSectionMetaData(List<Section> sections) {
        // Needs allowMetaDataRequestForSections, which comes from the default setting until
        // config.json loads. Unlike fetchSections, this does not check for a pause.
        if (!configSetting.allowMetaDataRequestForSections || sections == null || sections.isEmpty()) {
            return;
        }
        Flap$UpdateRequest request = createUpdateRequest(user, false);
        // An item limit of 0 asks for the sections' meta data without items.
        request.itemLimit = 0;
        boolean added = false;
        for (Section section : sections) {
            added |= request.addSection(section, null, null);
        }
        if (added) {
            request.enqueue();
        }
    }

    public final void requestSectionList(User user, ConfigService service, String pageKey, Flap$SectionListObserver observer) {
        loadSubsections(user, service, pageKey, observer);
    }

    /**
     * Marks an item read on the server; null marks nothing.
     */
    public final void markItemRead(Section section, FeedItem item) {
        // Needs a tocSection, because markItemsRead sends its remoteid.
        if (item != null && section != null && section.tocSection != null) {
            markItemsRead(section, Collections.singletonList(item));
        }
    }

    public final void markItemsRead(Section section, List<FeedItem> items) {
        // Nothing is sent for a user without a uid.
        if (items == null || items.isEmpty() || !user.hasUid()) {
            return;
        }
        // Success needs no action; a failure is only logged.
        markRead(user, section.tocSection.remoteid, items, new Flap$JSONResultObserver() {
            @Override
            public void notifySuccess(FLObject result) {
            }

            @Override
            public void notifyFailure(String message) {
                log.warning("mark read failed: %s", message);
            }
        });
    }

    /**
     * Notifications shown in the notifications list count as read.
     */
    public final void processNotificationItems(Section section, List<FeedItem> items) {
        // markItemsRead may return early for an empty list or a user without a uid, but the unread
        // count is refreshed either way.
        markItemsRead(section, items);
        user.refreshUnreadCount();
    }

    public final void deleteComment(FeedItem item, String commentId, Flap$JSONResultObserver observer) {
        removeReply(item, commentId, observer);
    }

    /**
     * Fetches the social activity (comment, like and share counts) of a shown item; it is set on
     * the item on the main thread, which tells the item's observers.
     */
    public final void fetchActivity(final FeedItem item) {
        // Asks for a single activity id; only the first item of the answer is used.
        new Flap$ActivityRequest(this, user).requestActivity(Collections.singletonList(item.getItemActivityId()), new Flap$CommentaryObserver() {
            @Override
            public void onCommentary(Object result) {
                // The result is cast to CommentaryResult, so any other type throws
                // ClassCastException; a null or empty items list sets nothing.
                final List<CommentaryResult$Item> items = ((CommentaryResult) result).items;
                if (items != null && !items.isEmpty()) {
                    // post(Runnable) queues on the main thread, where the item's observers then
                    // run.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            item.setCommentary(items.get(0));
                        }
                    });
                }
            }

            @Override
            public void onError(String errorMessage) {
                log.warning("activity of %s failed: %s", item.id, errorMessage);
            }
        });
    }

    /**
     * Changes a magazine's title, description, category and whether it is public; the server
     * answers with the magazine's url.
     */
    public final void editMagazine(String target, String title, String imageUrl, String description, String category,
                                   boolean isPublic, Flap$JSONResultObserver observer) {
        // isPublic becomes the "public" or "private" string the request takes, and the server's
        // answer goes to observer.
        new Flap$EditMagazineRequest(this, user).configure(target, isPublic ? "public" : "private", title, description, category, observer);
    }
}
