/*
 * Static Android helpers: one reads the app's version name from the package manager, the other
 * decides from the OS level and the low-RAM flag whether the device gets the full experience. The
 * two public flags are plain shared state that other code sets and reads.
 */
package flipboard.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Android helpers shared with the other modules of the app.
 */
public class SharedAndroidUtil {
    /**
     * Turns on debugging aids; off in release builds.
     */
    public static boolean debugEnabled;

    /**
     * When set, every Log writes its debug and info messages, enabled or not.
     */
    public static boolean loggingEnabled;

    /**
     * The versionName of the app's package, or null when it cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing own package is logged and reported as null rather than thrown, so callers
            // must handle null.
            Log.main.error(e);
            return null;
        }
    }

    /**
     * True for devices that can run the full experience: Android 4.1 or later and not a low-RAM
     * device.
     */
    public static boolean isSupportedDevice(Context context) {
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return false;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager counts as supported. isLowRamDevice exists only from KitKat,
        // so on API 16 to 18 the answer comes from the level test alone; for example, SDK 17
        // returns true without asking.
        return activityManager == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
                || !activityManager.isLowRamDevice();
    }
}
