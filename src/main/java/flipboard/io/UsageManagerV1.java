/*
 * Collects usage events and local counters, and owns the on-disk state that the Uploader thread
 * writes and posts. The constructor sets up the usage directory, the device and locale fields, the
 * launch counters and a daily timer. It then scans the directory to recover a leftover current
 * file and count the pending-N.json files. It flushes a current file that is large or over an hour
 * old. Public methods flush files and request uploads, record exceptions as performance events,
 * keep per-event counts in a separate preferences store, and dump, validate or delete the usage
 * files. Changes to file state go through the uploader's lock.
 */
package flipboard.io;

import android.content.Context;
import android.content.SharedPreferences;

import flipboard.model.FLObject;
import flipboard.service.FlipboardManager;
import flipboard.util.Format;
import flipboard.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public final class UsageManagerV1 {
    public static final Log log = Log.getLog("usage");
    /**
     * The pattern contains a literal +0000, and the static block sets the zone to UTC, so the text
     * matches the real offset.
     */
    static final SimpleDateFormat utcDateFormat = new SimpleDateFormat("MM-dd-yy HH:mm:ss +0000");
    /**
     * Set by the constructor to the most recently created manager.
     */
    public static UsageManagerV1 instance;

    static {
        utcDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    final File usageDir;
    public final ThreadPoolExecutor uploadExecutor;
    public final UsageManagerV1$Uploader uploader;
    /**
     * Built by incrementLaunchCount as two-digit year, day of year and launch count.
     */
    String launchId;

    final SharedPreferences settingsPrefs;
    public final SharedPreferences localPrefs;

    /**
     * User whose events go into currentFile; an event from a different user closes the file first.
     */
    String currentUserId;
    File currentFile;
    /**
     * Events in currentFile; 0 means the next event writes a new header.
     */
    int currentEventCount;
    RandomAccessFile currentWriter;
    /**
     * One past the highest pending index, i.e. the index the next flush will use.
     */
    int pendingFileCount;
    /**
     * Sum of pending file sizes, compared with the 5 MiB trim threshold.
     */
    long pendingBytes;
    long lastUploadTime;

    final String deviceId;
    final String appVersion;
    final String locale;
    final int utcOffsetHours;

    public UsageManagerV1(final Context context) {
        instance = this;
        LinkedBlockingQueue queue = new LinkedBlockingQueue(10000);
        // Four fixed threads named "Usage upload #1" to "#4", fed by a queue bounded at 10000
        // tasks.
        uploadExecutor = new ThreadPoolExecutor(4, 4, 1L, TimeUnit.SECONDS, queue, new ThreadFactory() {
            private final AtomicInteger threadNumber = new AtomicInteger(1);

            public final Thread newThread(Runnable runnable) {
                return new Thread(runnable, "Usage upload #" + this.threadNumber.getAndIncrement());
            }
        });
        usageDir = context.getDir("usage", Context.MODE_PRIVATE);
        // A non-directory at that path is deleted and replaced by a directory.
        if (!usageDir.isDirectory()) {
            usageDir.delete();
            usageDir.mkdir();
        }
        uploader = new UsageManagerV1$Uploader(this);

        settingsPrefs = FlipboardManager.instance.sharedPreferences;
        localPrefs = context.getSharedPreferences("flipboard_local_usage", Context.MODE_PRIVATE);

        long t = System.currentTimeMillis();
        deviceId = FlipboardManager.instance.deviceId;
        appVersion = FlipboardManager.instance.getAppVersion();
        locale = Locale.getDefault().toString();
        Calendar now = Calendar.getInstance();
        // Zone plus daylight offset in whole hours; integer division truncates, so +5:30 (19800000
        // ms) gives 5.
        utcOffsetHours = (int) ((now.get(Calendar.ZONE_OFFSET) + now.get(Calendar.DST_OFFSET)) / 3600000L);

        lastUploadTime = settingsPrefs.getLong("uploadTime", 0L);

        incrementLaunchCount();
        // a new day starts a new launch, a minute after midnight
        long sinceMidnight = now.get(Calendar.HOUR_OF_DAY) * 3600000L + now.get(Calendar.MINUTE) * 60000L - 60000L;
        // At 14:30, sinceMidnight is 52140000 ms, so the first run comes 34260000 ms (9h31m) later
        // at 00:01, then every 24 hours.
        FlipboardManager.instance.timer.schedule(new UsageManagerV1$3(this), 86400000L - sinceMidnight, 86400000L);

        String[] names = usageDir.list();
        if (names != null) {
            for (String name : names) {
                File f = new File(usageDir, name);
                long size = f.length();
                if (name.startsWith("current-")) {
                    if (size == 0) {
                        f.delete();
                    } else {
                        // Only one current file is kept; one found earlier in the listing is
                        // deleted.
                        if (currentFile != null) {
                            Log.main.info("multiple current usage files: %s, %s", currentFile, name);
                            currentFile.delete();
                        }
                        currentFile = new File(usageDir, name);
                        // The user id is the text between "current-" (8 characters) and the next
                        // dot, e.g. current-42.json gives 42.
                        currentUserId = name.substring(8, name.indexOf('.', 8));
                        // The count is estimated at one event per 100 bytes plus one; e.g. 5000
                        // bytes gives 51. A non-empty file is thus never treated as headerless.
                        currentEventCount = 1 + ((int) (size / 100));
                    }
                } else if (name.startsWith("pending-")) {
                    // pending-7.json raises the count to at least 8, so new flushes never reuse an
                    // existing index.
                    pendingFileCount = Math.max(pendingFileCount, 1 + Integer.valueOf(name.substring(8, name.indexOf('.', 8))));
                    pendingBytes += size;
                } else {
                    // Any other file in the directory is deleted.
                    log.info("invalid usage file: %s", f);
                    f.delete();
                }
            }
        }

        if (currentFile != null) {
            // A recovered file is closed out when it holds over 100 estimated events or was last
            // modified more than an hour before startup.
            if (currentEventCount > 100 || currentFile.lastModified() < t - 60 * 60 * 1000) {
                uploader.flushCurrentFile();
            }
        }
    }

    public final void recordException(Throwable e) {
        recordException(Thread.currentThread(), e, false);
    }

    /**
     * Reports the innermost cause as a performance event carrying counter metrics. If the uploader
     * thread is alive, it then waits until the queue is empty, so the event has left the queue
     * before returning. Any error while recording is printed and never thrown.
     */
    public final void recordException(Thread thread, Throwable e, boolean isUncaught) {
        try {
            UsageEventV1 event = new UsageEventV1("performance");
            ArrayList metrics = new ArrayList<>(1);
            StringBuilder sb = new StringBuilder("exception.");
            if (isUncaught) {
                sb.append("uncaught.");
            } else {
                sb.append("caught.");
            }

            String prefix = sb.toString();
            Throwable cause = null;
            // Unwrap all exception causes down to the inner one
            while ((cause = e.getCause()) != null) {
                e = cause;
            }

            System.out.println("Name: " + e.getClass().getName());
            // A NullPointerException gets its own metric plus the RuntimeException one below; e.g.
            // an uncaught one adds exception.uncaught.NullPointerException and
            // exception.uncaught.RuntimeException.
            if (e instanceof NullPointerException) {
                metrics.add(UsageEventV1.createMetric(prefix + "NullPointerException", 1, true));
            }

            // Exception types by hierarchy
            if (e instanceof RuntimeException) {
                metrics.add(UsageEventV1.createMetric(prefix + "RuntimeException", 1, true));
            } else if (e instanceof IOException) {
                metrics.add(UsageEventV1.createMetric(prefix + "IOException", 1, true));
            } else {
                metrics.add(UsageEventV1.createMetric(prefix + "other", 1, true));
            }

            sb.append(thread.getClass().getName());
            event.putData("metrics", metrics);
            System.out.println("event: " + event.toString());
            event.enqueue();

            if (uploader.isAlive()) {
                uploader.awaitQueueDrained();
            }
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
    }

    /**
     * May be null, in which case uploadFile keeps the URL's host.
     */
    public static String getUsageHost() {
        return FlipboardManager.instance.getConfig().UsageHost;
    }

    /**
     * Adds one to both stored launch counts. It builds launchId from year mod 100, day of year and
     * launch count mod 100, zero-padded, so day 45 and launch 123 end in -045-23.
     */
    public final void incrementLaunchCount() {
        Calendar cal = Calendar.getInstance();
        int launchCount = settingsPrefs.getInt("launchCount", 0);
        int startsThisVersion = settingsPrefs.getInt("currentVersionLaunchCount", 0);

        ++launchCount;
        ++startsThisVersion;
        settingsPrefs.edit()
                .putInt("launchCount", launchCount)
                .putInt("currentVersionLaunchCount", startsThisVersion)
                .apply();

        launchId = Format.format("%02d-%03d-%02d", cal.get(Calendar.YEAR) % 100, cal.get(Calendar.DAY_OF_YEAR), launchCount % 100);
    }

    /**
     * Increment the counter for eventName in local storage.
     */
    public final void logEventLocally(final String eventName) {
        // The update is handed to the manager's post method. It stores the count under
        // name__count_ and the last time under name__updated_.
        FlipboardManager.instance.post("UsageManager:logEventLocally", new Runnable() {
            @Override public void run() {
                String countKey = eventName + "__count_";
                String updatedKey = eventName + "__updated_";
                int count = localPrefs.getInt(countKey, 0);
                localPrefs.edit()
                        .putInt(countKey, count + 1)
                        .putLong(updatedKey, System.currentTimeMillis())
                        .apply();
            }
        });
    }

    /**
     * The same as logEventLocally.
     */
    public final void log(String eventName) {
        logEventLocally(eventName);
    }

    /**
     * Takes the current usage info (udid, tuuid, userid, appMode). When the user id changed, the
     * events of the previous user are closed out into a pending file.
     */
    public final void update(FLObject usageInfo) {
        String userId = usageInfo.getString("userid");
        synchronized (uploader) {
            // Only a change from a known user to a different non-null id flushes; the first id
            // seen does not.
            if (userId != null && currentUserId != null && !userId.equals(currentUserId)) {
                uploader.flushCurrentFile();
            }
        }
    }

    /**
     * Clear all cached events from local storage
     *
     * @return the number of keys that were removed
     */
    public final int clearCachedEvents() {
        // Every key in the local store is removed, both __count_ and __updated_ entries, and all
        // of them are included in the returned count.
        Set<String> eventKeys = localPrefs.getAll().keySet();
        SharedPreferences.Editor editor = localPrefs.edit();
        for (String key : eventKeys) {
            editor.remove(key);
            log.info("removed cached key: %s", key);
        }
        editor.apply();
        return eventKeys.size();
    }

    public final void upload(boolean force) {
        // Flushing first turns the open file into a pending one; requestUpload does nothing while
        // no pending file exists.
        uploader.flushCurrentFile();
        uploader.requestUpload(force);
    }

    public final void deleteAllUsageFiles() {
        synchronized (uploader) {
            // Flushing first closes the writer before its file is deleted. The counters are then
            // reset, so new flushes start at pending-0.json.
            uploader.flushCurrentFile();
            for (String name : usageDir.list()) {
                File uf = new File(usageDir, name);
                uf.delete();
            }
            pendingFileCount = 0;
            pendingBytes = 0;
            currentEventCount = 0;
        }
    }

    public final void dumpUsageFiles() {
        synchronized (uploader) {
            uploader.flushCurrentFile();
            for (String name : usageDir.list()) {
                File uf = new File(usageDir, name);
                try {
                    dumpFile("dump usage", uf);
                } catch (IOException e) {
                    Log.main.logException(e);
                }
            }
        }
    }

    /**
     * Reads the file line by line to its end and closes it.
     */
    public static void dumpFile(String reason, File file) throws IOException {
        BufferedReader br = new BufferedReader(new FileReader(file));
        try {
            for (String line = br.readLine(); line != null; line = br.readLine()) {
            }
        } finally {
            br.close();
        }
    }

    /**
     * Joins the lines without separators, skips the form prefix and parses the rest as a
     * JSONObject. On a parse error it logs the text, reports it through recordException and
     * returns false.
     */
    final boolean validateFile(File file) throws IOException {
        boolean valid = true;
        StringBuilder sb = new StringBuilder();
        BufferedReader br = new BufferedReader(new FileReader(file));
        try {
            for (String line = br.readLine(); line != null; line = br.readLine()) {
                sb.append(line);
            }
            try {
                // skip the leading "json=" form prefix
                new JSONObject(sb.substring(5));
            } catch (JSONException e) {
                Log.main.error("Error parsing: %s", file.getAbsolutePath());
                Log.main.error(sb.toString());
                e.printStackTrace();
                FlipboardManager.notifyError();
                recordException(e);
                valid = false;
            }
        } finally {
            br.close();
        }
        return valid;
    }

    /**
     * Read from preferences on each call, so a change applies to the next upload.
     */
    public static boolean isRedirectForMonitoring() {
        return FlipboardManager.instance.sharedPreferences.getBoolean("usage_redirect_for_monitoring", false);
    }
}
