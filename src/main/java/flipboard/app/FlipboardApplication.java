/*
 * Application subclass that builds process-wide state in onCreate while holding initLock: log
 * switches, locale override, tablet mode, migration of legacy preferences, device capability
 * checks, cached build date, launch bookkeeping and the layout templates that fit this screen.
 * Other threads call waitForInit to block until that work ends or five seconds pass. System memory
 * callbacks are forwarded to registered observers as integer pressure levels. Configuration
 * changes reapply the font scale, the density fix for one device model and the RTL rule. Helper
 * methods build version, hardware and screen strings for diagnostics.
 */
package flipboard.app;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.StatFs;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import flipboard.activities.FlipboardActivity;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.RecentImage;
import flipboard.model.SectionPageTemplate;
import flipboard.model.SectionPageTemplate$Area;
import flipboard.service.FlipboardManager;
import flipboard.util.AndroidUtil;
import flipboard.util.FixSamsungCrashFactory;
import flipboard.util.JavaUtil;
import flipboard.util.Log;
import flipboard.util.Observable;
import flipboard.util.Observable$Proxy;
import flipboard.util.Observer;
import flipboard.util.SharedAndroidUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class FlipboardApplication extends Application {
    /**
     * Value of buildDate that isPastBuildDate treats as no date at all, so it goes straight to the
     * fixed fallback instead of parsing.
     */
    private static final String MILESTONE_BUILD_DATE_PREFIX = "unknown";

    private static final String UPGRADE_KEY_APPLICATION_MODE = "application_mode";
    private static final String UPGRADE_KEY_FONT_SIZE = "font_size";
    private static final String UPGRADE_KEY_FLIP_ORIENTATION = "flip_orientation";
    private static final String UPGRADE_KEY_TEXT_OVERRIDE = "text_override_mode";

    /**
     * Legacy int-valued preference keys that upgradePreferences rewrites as strings;
     * upgradePreferences shrinks this set to the keys actually present.
     */
    private static final Set<String> upgradeKeys = new HashSet<>(
            Arrays.asList(
                    UPGRADE_KEY_APPLICATION_MODE,
                    UPGRADE_KEY_FONT_SIZE,
                    UPGRADE_KEY_FLIP_ORIENTATION,
                    UPGRADE_KEY_TEXT_OVERRIDE
            ));

    /**
     * Held during onCreate; waitForInit waits on it until initialization is done.
     */
    public static final Object initLock = new Object();

    /**
     * Singleton for convenience
     */
    public static FlipboardApplication instance;

    private final boolean enabled;
    /**
     * Captured in the constructor, before onCreate applies the locale override or the RTL rule.
     */
    public final Locale defaultLocale;
    public FixSamsungCrashFactory samsungCrashFactory;

    /**
     * Set near the end of onCreate; waitForInit treats a null value as initialization not yet
     * done.
     */
    private FlipboardManager manager;
    /**
     * Starts true; onCreate clears it for a single-core CPU at or below 780 MHz, a small screen
     * layout, or a maximum heap under 32 MB.
     */
    public boolean deviceCapable;
    /**
     * Diagonal in inches, filled lazily by getScreenSize; 0 means not yet computed.
     */
    private float screenSizeInches;
    public String buildDate;
    /**
     * 0 means not computed yet; isPastBuildDate fills it from buildDate or from the fixed
     * fallback.
     */
    private long buildTimeMillis;
    /**
     * -1 means /proc/meminfo has not been read; a failed parse stores 0, which is then cached and
     * never reread.
     */
    private long cachedMemTotal = -1;
    private String versionInfo;
    /**
     * Observers receive 0, 25, 50 or 90 from onTrimMemory and onLowMemory; higher numbers mean
     * more memory pressure.
     */
    private Observable<FlipboardApplication, Integer, Object> observable;
    public boolean tabletMode;
    /**
     * The locale in use once the "locale_override" preference and the tablet RTL rule have been
     * applied.
     */
    public Locale locale;

    public int screenWidthPixels;
    public int screenHeightPixels;

    public LinkedHashMap<String, RecentImage> recentImages;

    /**
     * layoutTemplates holds every template from section_layouts.json; matchingTemplates holds only
     * those whose dp bounds contain this screen.
     */
    public List<SectionPageTemplate> layoutTemplates;
    public List<SectionPageTemplate> matchingTemplates;

    static {
        // Runs once when the class loads, before any instance exists, so both flags are off from
        // the start.
        SharedAndroidUtil.debugEnabled = false;
        SharedAndroidUtil.loggingEnabled = false;
    }

    // Implicitly called by Android using reflection.
    public FlipboardApplication() {
        this.enabled = false;
        // A second construction throws before overwriting instance, so instance always refers to
        // the first object.
        if (instance != null) {
            throw new IllegalStateException("More than one MainApp instance!");
        }
        instance = this;
        this.deviceCapable = true;
        this.observable = new Observable$Proxy<>(this);
        this.defaultLocale = Locale.getDefault();
    }

    @Override
    public void onCreate() {
        // The whole setup holds initLock, so a waitForInit caller that arrives mid-setup blocks on
        // the monitor until the setup releases it.
        synchronized (initLock) {
            super.onCreate();

            SharedPreferences prefs = getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE);

            Map<String, ?> logKeys = prefs.getAll();
            // Each key containing "pref_key_log_" switches one named log; "pref_key_log_net" set
            // to true gives substring(13) = "net", and Log "net" is enabled.
            for (String logKey : logKeys.keySet()) {
                if (logKey.contains("pref_key_log_")) {
                    String log = logKey.substring(13);

                    boolean logEnabled = prefs.getBoolean(logKey, false);
                    Log.getLog(log).setEnabled(logEnabled);
                }
            }

            // True only on the one device model matched in fixAmazonDensity; tablet mode is then
            // forced and loadAppMode is skipped.
            final boolean tabletMode = fixAmazonDensity(getResources().getConfiguration());

            String languageOverride = prefs.getString("locale_override", null);
            if (languageOverride != null) {
                Log.main.info("overriding locale: %s", languageOverride);
                // Accepts "lang" or "lang_COUNTRY": "de" has no underscore, so locIndex becomes 2
                // and the string becomes "de_DE", giving Locale("de", "DE"); "pt_BR" splits at
                // index 2 into Locale("pt", "BR").
                int locIndex = languageOverride.indexOf('_');
                if (locIndex < 0) {
                    locIndex = languageOverride.length();
                    languageOverride = languageOverride + "_" + languageOverride.toUpperCase();
                }
                Locale locale = new Locale(languageOverride.substring(0, locIndex), languageOverride.substring(locIndex + 1));
                Locale.setDefault(locale);
                Configuration conf = new Configuration();
                conf.locale = locale;
                getBaseContext().getResources().updateConfiguration(conf, getBaseContext().getResources().getDisplayMetrics());
            }

            // Reset value for "analytics_tracker"
            prefs.edit().putInt("analytics_tracker", 0).apply();

            if (tabletMode) {
                this.tabletMode = true;
            } else {
                loadAppMode(prefs);
            }

            // Runs after loadAppMode, which checks the legacy "application_mode" int first, so the
            // launch that migrates it still reads the old value.
            upgradePreferences(prefs);

            // updateRtlLocale reads tabletMode, so it must follow the tablet decision; locale is
            // captured afterwards so it reflects both the override and the RTL rule.
            updateRtlLocale();
            locale = Locale.getDefault();

            // Reuses an existing FlipboardManager if one was already built; the lines below rely
            // on FlipboardManager.instance being set from here on.
            this.manager = FlipboardManager.instance != null ? FlipboardManager.instance : new FlipboardManager(this);

            // The isChina flag pins the content guide locale to zh_CN whatever the device locale
            // is.
            if (FlipboardManager.isChina) {
                prefs.edit().putString("content_guide_locale", "zh_CN").apply();
            }

            if ("store".equals("play-beta")) {
                manager.preferences.edit().putBoolean("was_ever_external_beta", true).apply();
            }

            // Single-core devices: check the maximum cpu frequency
            if (!new File("/sys/devices/system/cpu/cpu1").exists()) {
                // A missing cpu1 entry is taken as a single-core device; cpuinfo_max_freq is in
                // kHz, so 780000 is 780 MHz. An unreadable file yields "unknown" or null, both of
                // which make parseLong throw NumberFormatException, which is logged and leaves
                // deviceCapable unchanged.
                try {
                    long maxFreq = Long.parseLong(readFirstLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
                    if (maxFreq <= 780000) {
                        Log.main.info("processor too slow %dMhz", maxFreq / 1000);
                        deviceCapable = false;
                    }
                } catch (NumberFormatException e) {
                    Log.main.info("Exception in cpu speed check %s", e);
                }
            }

            // Only the SMALL layout class marks the device as incapable; normal, large and xlarge
            // pass.
            switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
                case Configuration.SCREENLAYOUT_SIZE_SMALL:
                    Log.main.info("screen size too small");
                    deviceCapable = false;
                    break;
            }

            // A 24 MB maximum heap, for example, logs "24 mB" and marks the device incapable.
            if (Runtime.getRuntime().maxMemory() < 32 * 1024 * 1024) {
                Log.main.info("heap size too small: %d mB", Runtime.getRuntime().maxMemory() / (1024 * 1024));
                deviceCapable = false;
            }

            applyFontScale();

            // Stays 0 if the package lookup fails, and then caches the build date under version 0.
            int versionCode = 0;
            try {
                versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                Log.main.error(e);
            }
            // The build date is cached per versionCode; when the version changes or nothing is
            // cached, it is recomputed and stored together with the version it belongs to.
            if (prefs.getInt("build_date_version", 0) == versionCode) {
                buildDate = prefs.getString("build_date", null);
            }
            if (buildDate == null) {
                buildDate = AndroidUtil.getBuildDate(this);
                prefs.edit().putString("build_date", buildDate).putInt("build_date_version", versionCode).apply();
            }

            // Reset so that isPastBuildDate parses the current buildDate lazily on its first call.
            buildTimeMillis = 0;

            // Written only once, in milliseconds, on the first launch that finds no value stored.
            if (FlipboardManager.instance.preferences.getLong("firstLaunchTime", 0) == 0) {
                FlipboardManager.instance.preferences.edit().putLong("firstLaunchTime", System.currentTimeMillis()).apply();
            }
            // Captured once at startup; onConfigurationChanged does not refresh these fields.
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            screenWidthPixels = metrics.widthPixels;
            screenHeightPixels = metrics.heightPixels;

            // Update consecutive version launch count.
            String flipboardVersion = FlipboardManager.instance.getVersion();
            String lastLaunchedFlipboardVersion = FlipboardManager.instance.preferences.getString("lastLaunchedVersion", null);
            // A version change restarts currentVersionLaunchCount at 1; an upgrade from any
            // version starting with "3.0.0" also sets the sync_social_follow_on_launch flag.
            if (!flipboardVersion.equals(lastLaunchedFlipboardVersion)) {
                FlipboardManager.instance.preferences.edit()
                        .putString("lastLaunchedVersion", flipboardVersion)
                        .putInt("currentVersionLaunchCount", 1).apply();
                if (lastLaunchedFlipboardVersion != null && lastLaunchedFlipboardVersion.startsWith("3.0.0")) {
                    FlipboardManager.instance.preferences.edit().putBoolean("sync_social_follow_on_launch", true).putBoolean("sync_social_follow_on_launch", true).apply();
                }
            }

            String minorVersion = FlipboardManager.instance.getMinorVersion();
            String lastLaunchedMinorFlipboardVersion = FlipboardManager.instance.preferences.getString("lastLaunchedMinorVersion", null);
            // A change of minor version resets update_alert_count to 0 and records the new minor
            // version.
            if (!minorVersion.equals(lastLaunchedMinorFlipboardVersion)) {
                FlipboardManager.instance.preferences.edit().putInt("update_alert_count", 0).putString("lastLaunchedMinorVersion", minorVersion).apply();
            }

            // loadLayouts throws if the asset cannot be read; the exception leaves onCreate early,
            // the lock is released without notifyAll, and waiters return only after their timeout.
            loadLayouts();

            // Remote WebView debugging is turned on only in developer mode and only on KitKat or
            // later, where the call exists.
            if (FlipboardManager.instance.developerMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }

            // Wakes every thread that waitForInit parked on initLock; they resume once this block
            // exits and releases the monitor.
            initLock.notifyAll();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplied on every change because the display metrics may be rebuilt; on the matched
        // device fixAmazonDensity then overwrites scaledDensity with plain density.
        applyFontScale();
        fixAmazonDensity(newConfig);
        updateRtlLocale();
        locale = Locale.getDefault();
    }

    /**
     * Scales scaledDensity by the font size preference, rounded to steps of 1/8.
     */
    public final void applyFontScale() {
        SharedPreferences prefs = getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE);
        // The preference is a percentage string: "125" at density 2.0 gives 1.25 * 2.0 * 8 = 20,
        // and 20 / 8 = 2.5; "110" at 1.5 gives 13.2, which rounds to 13, so 1.625. A non-numeric
        // value throws NumberFormatException.
        float scale = Integer.parseInt(prefs.getString("pref_font_size", "100")) / 100.0f;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        dm.scaledDensity = Math.round(scale * dm.density * 8.0f) / 8.0f;
    }

    /**
     * Builds "versionName/versionCode,minorVersion,buildDate", then appends ", china" and ",
     * suffix" when they apply. The result is cached on the first call, so later changes to
     * buildDate or versionSuffix are not reflected.
     */
    public final String getVersionInfo() {
        if (versionInfo == null) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.main.error(e);
            }

            // A failed package lookup puts the literal "null" in place of the name and code.
            String version = (packageInfo == null ? "null" : packageInfo.versionName + "/" + packageInfo.versionCode) + "," + FlipboardManager.instance.getMinorVersion() + "," + buildDate;
            if (FlipboardManager.isChina) {
                version += ", china";
            }

            if (FlipboardManager.instance.versionSuffix != null) {
                version += ", " + FlipboardManager.instance.versionSuffix;
            }

            versionInfo = version;
        }
        return versionInfo;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE + "/" + Build.VERSION.SDK_INT;
    }

    public static String getDeviceModel() {
        return Build.MANUFACTURER + "," + Build.MODEL;
    }

    /**
     * Disk figures come from /data: used is total minus free blocks, each multiplied by the block
     * size, so 4096-byte blocks with 1,000,000 total and 250,000 free give 4,096,000,000 total and
     * 3,072,000,000 used. Heap use is totalMemory minus freeMemory, shown against maxMemory;
     * unreadable cpufreq files appear as "unknown".
     */
    public final String getHardwareInfo() {
        StatFs mStatFs = new StatFs("/data");
        final long blockSize = mStatFs.getBlockSize();
        final long blockCount = mStatFs.getBlockCount();
        final long availCount = mStatFs.getFreeBlocks();
        final long total = blockSize * blockCount;
        final long free = blockSize * availCount;
        final long used = total - free;

        Runtime rt = Runtime.getRuntime();
        return "cpus=" + rt.availableProcessors() +
                ",mem=" + JavaUtil.formatBytes(rt.totalMemory() - rt.freeMemory()) + "/" + JavaUtil.formatBytes(rt.maxMemory()) +
                ",disk=" + JavaUtil.formatBytes(used) + "/" + JavaUtil.formatBytes(total) +
                ",cpufreq(min,max,cur)=" + readFirstLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq") +
                "," + readFirstLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq") +
                "," + readFirstLine("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq") +
                ",MemTotal=" + getMemTotal();
    }

    public final long getMemTotal() {
        if (cachedMemTotal < 0) {
            // Only the first line is read: "MemTotal:   2048000 kB" becomes "memtotal:2048000kb",
            // the number sits between index 9 and "kb", and 2048000 * 1024 gives 2097152000 bytes.
            // If either marker is missing, 0 is stored.
            final String meminfo = readFirstLine("/proc/meminfo").replaceAll(" ", "").toLowerCase();
            final int labelIndex = meminfo.indexOf("memtotal:");
            final int unitIndex = meminfo.indexOf("kb");
            cachedMemTotal = labelIndex >= 0 && unitIndex >= 0 ? Long.parseLong(meminfo.substring(labelIndex + 9, unitIndex)) * 1024 : 0;
        }
        return cachedMemTotal;
    }

    /**
     * Returns "unknown" when opening or reading throws, and null when the file exists but is
     * empty, because readLine returns null there.
     */
    private static String readFirstLine(String filename) {
        final String unknown = "unknown";
        String line = unknown;
        try {
            FileReader fr = new FileReader(filename);
            BufferedReader reader = new BufferedReader(fr);
            line = reader.readLine();
            reader.close();
            fr.close();
        } catch (Exception ignore) {
        }

        return line;
    }

    public final String getScreenInfo() {
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        final float screenSize = computeScreenSize(dm);

        final String size;
        // Layout size classes without a case here are printed as their raw masked number.
        switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                size = "xlarge";
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                size = "large";
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                size = "normal";
                break;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                size = "small";
                break;
            default:
                size = String.valueOf(getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
                break;
        }

        final String density;
        // Density buckets without a case are printed as their dpi value, so 480 appears as "480"
        // while 320 appears as "xhigh".
        switch (dm.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                density = "low";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                density = "medium";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                density = "high";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                density = "xhigh";
                break;
            case DisplayMetrics.DENSITY_TV:
                density = "tv";
                break;
            default:
                density = String.valueOf(dm.densityDpi);
                break;
        }

        return "size=" + size + "," + screenSize +
                "," + dm.widthPixels + "x" + dm.heightPixels +
                ",density=" + density +
                "," + dm.xdpi + "x" + dm.ydpi +
                ",densityDpi=" + dm.densityDpi +
                ",density=" + dm.density +
                ",scaledDensity=" + dm.scaledDensity;
    }

    public final float getScreenSize() {
        // A result of 0 is not cached; the next call computes it again.
        if (screenSizeInches == 0) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            screenSizeInches = computeScreenSize(dm);
        }
        return screenSizeInches;
    }

    private static float computeScreenSize(DisplayMetrics dm) {
        // Uses the physical dpi rather than the density bucket: 1080 / 403 = 2.68 and 1920 / 403 =
        // 4.76 inches, and sqrt(7.18 + 22.70) gives about 5.47 inches.
        float x = dm.widthPixels / dm.xdpi;
        float y = dm.heightPixels / dm.ydpi;
        return (float) Math.sqrt(x * x + y * y);
    }

    public static int getLaunchCount() {
        // Returns 1 when the key has never been written.
        return FlipboardManager.instance.preferences.getInt("launchCount", 1);
    }

    public static int getCurrentVersionLaunchCount() {
        return FlipboardManager.instance.preferences.getInt("currentVersionLaunchCount", 1);
    }

    public static long getFirstLaunchTime() {
        // Returns the stored first launch time, falling back to a value derived from the current
        // time when nothing is stored yet.
        return FlipboardManager.instance.preferences.getLong("firstLaunchTime", System.currentTimeMillis() / 1000);
    }

    public final boolean isPastBuildDate() {
        final long currentTimeMillis = System.currentTimeMillis();
        // The reference time is one day before the build date.
        if (buildTimeMillis == 0) {
            // Expects a string such as "yyyy-MM-dd HH:mm, Z" with a numeric zone offset. The
            // parsed time minus 86400000 ms (one day) is the reference; it is computed once and
            // then reused.
            if (buildDate != null && !buildDate.equals(MILESTONE_BUILD_DATE_PREFIX)) {
                try {
                    SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm, Z");
                    Date date = parser.parse(buildDate);
                    buildTimeMillis = date.getTime() - 86400000L;
                } catch (ParseException e) {
                    Log log = FlipboardActivity.log;
                }
            }
            if (buildTimeMillis == 0) {
                // Fallback when the build date is "unknown" or could not be parsed.
                // 2012-12-01 00:00:00 UTC
                buildTimeMillis = 1354320000000L;
            }
        }
        return currentTimeMillis > buildTimeMillis;
    }

    /**
     * The device clock is valid when it is past the build date (less a day); a clock set before
     * the app was built cannot be trusted for sign-in.
     */
    public final boolean isClockValid() {
        return isPastBuildDate();
    }

    /**
     * Trial builds are the "trial" store flavour.
     */
    public final boolean isTrialBuild() {
        return "store".equals("trial");
    }

    public final boolean isPhone() {
        return this.tabletMode == false;
    }

    /**
     * A legacy "application_mode" int wins when present; otherwise "pref_app_mode" is parsed and
     * capped at 2, so "3" counts as 2. A value of 1 means tablet, 2 lets the densityXXHigh
     * resource decide, and anything else means phone.
     */
    public final void loadAppMode(SharedPreferences prefs) {
        int flipChoices = 0;
        if (prefs.contains("application_mode")) {
            flipChoices = prefs.getInt("application_mode", 2);
        } else {
            String flipChoicesStr = prefs.getString("pref_app_mode", "2");
            flipChoices = Math.min(2, Integer.parseInt(flipChoicesStr));
        }
        this.tabletMode = (flipChoices == 1) ? true : false;
        if (flipChoices == 2) {
            this.tabletMode = getResources().getBoolean(R.bool.densityXXHigh);
        }

        // Television features override the choice above: either the TV feature string alone, or
        // the platform television feature together with fake touch, forces tablet mode.
        if (getPackageManager().hasSystemFeature("com.google.android.tv")) {
            this.tabletMode = true;
        }
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEVISION) &&
                getPackageManager().hasSystemFeature(PackageManager.FEATURE_FAKETOUCH)) {
            this.tabletMode = true;
        }
    }

    public final boolean isAutoRotateEnabled() {
        // "2" (the default) allows rotation only on a phone that is currently in portrait, "1"
        // never allows it, and any other number such as "0" always does. A non-numeric string
        // throws NumberFormatException.
        int flipChoice = Integer.parseInt(FlipboardManager.instance.preferences.getString("pref_key_flip_orientation", "2"));
        if (2 == flipChoice) {
            return !tabletMode && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        } else if (1 == flipChoice) {
            return false;
        } else { // any other choice
            return true;
        }
    }

    public final void addObserver(Observer<FlipboardApplication, Integer, Object> observer) {
        observable.addObserver(observer);
    }

    @Override
    public void onLowMemory() {
        Log.main.info("holy cow, onLowMemory called !!!!!!!!!!!!!!!!!!!");
        // Reported as 90, the same level onTrimMemory sends for TRIM_MEMORY_COMPLETE.
        observable.notifyObservers(90, null);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onTrimMemory(int level) {
        // Only four trim levels reach observers, as 0, 25, 50 and 90; every other level sends
        // nothing.
        switch (level) {
            case TRIM_MEMORY_UI_HIDDEN:
                observable.notifyObservers(0, null);
                break;
            case TRIM_MEMORY_BACKGROUND:
                observable.notifyObservers(25, null);
                break;
            case TRIM_MEMORY_MODERATE:
                observable.notifyObservers(50, null);
                break;
            case TRIM_MEMORY_COMPLETE:
                observable.notifyObservers(90, null);
                break;
        }
    }

    public static void restartApp(Context context, Intent startIntent) {
        // NEW_TASK together with CLEAR_TASK makes the relaunched activity start in a fresh task.
        // FLAG_CANCEL_CURRENT replaces any pending intent with request code 0. The alarm fires 100
        // ms later, and System.exit means this method does not return.
        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent intent = PendingIntent.getActivity(context, 0, startIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, intent);
        System.exit(0);
    }

    private void loadLayouts() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Sizes use the physical dpi times 160, not dm.density: a 1920x1080 landscape screen at
        // 403 dpi gives 762 and 428. Because width exceeds height, heightPixelsDp becomes 762 and
        // widthPixelsDp becomes 428, so the values always describe the portrait orientation.
        int minPxDp = (int) (dm.widthPixels / dm.xdpi * 160);
        int maxPxDp = (int) (dm.heightPixels / dm.ydpi * 160);
        int widthPixelsDp, heightPixelsDp;
        if (dm.widthPixels > dm.heightPixels) { // width, height from non-landscape screen
            heightPixelsDp = minPxDp;
            widthPixelsDp = maxPxDp;
        } else {
            heightPixelsDp = maxPxDp;
            widthPixelsDp = minPxDp;
        }

        try {
            // FlipboardApplication$2 supplies the generic list type; any read or parse failure
            // becomes a RuntimeException that aborts onCreate.
            layoutTemplates = JsonSerializationWrapper.fromJson(getAssets().open("section_layouts.json"), //$NON-NLS-1$
                    new FlipboardApplication$2(this));
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Unable to load layout file", e);
        }
        matchingTemplates = new ArrayList<>();
        for (SectionPageTemplate t : layoutTemplates) {
            // The landscape flag is set on every template before the bounds test, so templates
            // that do not match are flagged as well.
            if (t.areasLandscape != null) {
                for (SectionPageTemplate$Area area : t.areasLandscape) {
                    area.landscapeArea = true;
                }
            }
            // All four bounds are exclusive: with widthPixelsDp 428, a template matches only if
            // minWidthDp < 428 < maxWidthDp, and the same holds for height.
            if (widthPixelsDp <= t.minWidthDp) continue;
            if (widthPixelsDp >= t.maxWidthDp) continue;
            if (heightPixelsDp <= t.minHeightDp) continue;
            if (heightPixelsDp >= t.maxHeightDp) continue;
            matchingTemplates.add(t);
        }
    }

    public final SectionPageTemplate getTemplateByName(String value) {
        // Searches only the screen-matched templates, ignores case, and returns the first match,
        // or null when no template has that name.
        for (SectionPageTemplate t : matchingTemplates) {
            if (t.name.equalsIgnoreCase(value)) {
                return t;
            }
        }
        return null;
    }

    /**
     * Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK; it is added here.
     */
    @Override
    public void startActivity(Intent intent) {
        try {
            // Thrown only to log where the activity was started from
            throw new RuntimeException("Activity started from application context");
        } catch (RuntimeException e) {
            Log.main.error(e);
            Log.main.info("Starting Activity from Application context, we probably don't want this. Adding FLAG_ACTIVITY_NEW_TASK so we don't crash");
            // Workaround. Works, but it is still a good idea to use the correct context to start Activity
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            super.startActivity(intent);
        }
    }

    private boolean fixAmazonDensity(Configuration newConfig) {
        // Matches only when the manufacturer contains that string and the model is "kftt", both
        // compared in lower case. Density is forced to 240/180, about 1.333, and scaledDensity is
        // set to the same value, dropping the font scale; true tells onCreate to use tablet mode.
        if (Build.MANUFACTURER.toLowerCase().contains("amazon") &&
                Build.MODEL.toLowerCase().equals("kftt")) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            dm.density = 240f / 180;
            dm.scaledDensity = dm.density;
            getResources().updateConfiguration(newConfig, dm);
            return true;
        }
        return false;
    }

    private void updateRtlLocale() {
        // Only in tablet mode, a UI language of Hebrew ("iw"), Arabic, Persian or Urdu is replaced
        // by US English in both the default locale and the resources; phone mode keeps those
        // languages.
        if (tabletMode) {
            final String lang = getResources().getConfiguration().locale.getLanguage();
            if ("iw".equals(lang) || "ar".equals(lang) || "fa".equals(lang) || "ur".equals(lang)) {
                Locale.setDefault(Locale.US);
                final Configuration configuration = getResources().getConfiguration();
                final Locale locale = Locale.US;
                // setLocale exists only from API 17; older versions assign the public locale field
                // instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    configuration.setLocale(locale);
                } else {
                    configuration.locale = locale;
                }
                getResources().updateConfiguration(configuration,
                        getBaseContext().getResources().getDisplayMetrics());
            }
        }
    }

    public static void waitForInit() {
        synchronized (initLock) {
            // Returns at once if setup already finished. Otherwise it waits a single time for up
            // to 5000 ms and returns after that wait, whether or not setup finished; an interrupt
            // is printed and also ends the wait.
            if (FlipboardApplication.instance == null || FlipboardApplication.instance.manager == null) {
                try {
                    initLock.wait(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Lollipop and later load multiple dex files natively, so MultiDex.install is needed only
        // on older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            MultiDex.install(this);
        }
    }

    /**
     * Moves old int-valued preferences to their string-valued replacements.
     */
    private static void upgradePreferences(SharedPreferences prefs) {
        // Every legacy key present is rewritten as a string under its new key and then removed,
        // all through one editor applied once; an int font_size of 120, for example, becomes
        // pref_font_size "120".
        Map<String, ?> allPrefs = prefs.getAll();
        upgradeKeys.retainAll(allPrefs.keySet());

        SharedPreferences.Editor editor = prefs.edit();
        for (String key : upgradeKeys) {
            switch (key) {
                case UPGRADE_KEY_APPLICATION_MODE:
                    editor.putString("pref_app_mode", String.valueOf(prefs.getInt(UPGRADE_KEY_APPLICATION_MODE, 2)))
                            .remove(UPGRADE_KEY_APPLICATION_MODE);
                    break;
                case UPGRADE_KEY_FONT_SIZE:
                    editor.putString("pref_font_size", String.valueOf(prefs.getInt(UPGRADE_KEY_FONT_SIZE, 100)))
                            .remove(UPGRADE_KEY_FONT_SIZE);
                    break;
                case UPGRADE_KEY_FLIP_ORIENTATION:
                    editor.putString("pref_key_flip_orientation", String.valueOf(prefs.getInt(UPGRADE_KEY_FLIP_ORIENTATION, 2)))
                            .remove(UPGRADE_KEY_FLIP_ORIENTATION);
                    break;
                case UPGRADE_KEY_TEXT_OVERRIDE:
                    editor.putString("pref_key_text_override", String.valueOf(prefs.getInt(UPGRADE_KEY_TEXT_OVERRIDE, Integer.parseInt("0"))))
                            .remove(UPGRADE_KEY_TEXT_OVERRIDE);
                    break;
            }
        }

        editor.apply();
    }
}
