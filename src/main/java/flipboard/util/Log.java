/*
 * Loggers are looked up by name in one process-wide sorted registry and reused, so every getLog
 * call with the same name shares one enabled flag. Each message is formatted with Format and
 * written through android.util.Log under one tag, prefixed with the log's name; the level's
 * priority picks the Android priority.
 */
package flipboard.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Named logs over android.util.Log. Each name has one Log, which can be switched on and off (the
 * settings screen lists them by name). Messages are Format patterns. Debug and info messages are
 * written when the log is enabled, or when SharedAndroidUtil.loggingEnabled is set; warnings and
 * errors are always written.
 */
public class Log {
    private static final String TAG = "flipboard";
    /**
     * A TreeMap keeps the names sorted for getLogNames; every access holds its monitor.
     */
    private static final Map<String, Log> logs = new TreeMap<String, Log>();

    /**
     * The only log created enabled; the static log method writes through it.
     */
    public static final Log main = getLog("main", true);

    public final String name;
    public boolean enabled;

    private Log(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    /**
     * Returns the log with this name, creating it (disabled) the first time.
     */
    public static Log getLog(String name) {
        return getLog(name, false);
    }

    /**
     * The same as getLog.
     */
    public static Log create(String name) {
        return getLog(name, false);
    }

    /**
     * The enabled value only counts when the name is new; an existing log keeps its own flag, so a
     * later getLog does not switch it back off.
     */
    private static Log getLog(String name, boolean enabled) {
        synchronized (logs) {
            Log log = logs.get(name);
            if (log == null) {
                log = new Log(name, enabled);
                logs.put(name, log);
            }
            return log;
        }
    }

    /**
     * The names of all logs created so far, sorted.
     */
    public static List<String> getLogNames() {
        synchronized (logs) {
            // A copy, so later getLog calls do not change the returned list.
            return Collections.unmodifiableList(new ArrayList<String>(logs.keySet()));
        }
    }

    /**
     * Writes a message to the main log at the given level.
     */
    public static void log(Log$Level level, String format, Object... args) {
        main.write(level, format, args);
    }

    /**
     * Hides all but the first visibleChars characters of a secret, keeping its length visible. Null
     * stays null.
     */
    public static String redact(int visibleChars, String secret) {
        if (secret == null) {
            return null;
        }
        // Clamped to 0..length: redact(3, "abcdef") gives "abc***", a negative count hides
        // everything and a count past the end shows everything.
        int visible = Math.max(0, Math.min(visibleChars, secret.length()));
        StringBuilder sb = new StringBuilder(secret.length());
        sb.append(secret, 0, visible);
        for (int i = visible; i < secret.length(); i++) {
            sb.append('*');
        }
        return sb.toString();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void info(String format, Object... args) {
        write(Log$Level.INFO, format, args);
    }

    public void log(String format, Object... args) {
        write(Log$Level.INFO, format, args);
    }

    public void warning(String format, Object... args) {
        write(Log$Level.WARNING, format, args);
    }

    public void warning(Throwable t) {
        // The throwable is the sole argument of the "%E" pattern; warn and the Throwable forms of
        // error, exception, logException, logThrowable and logError do the same at their level.
        write(Log$Level.WARNING, "%E", t);
    }

    public void warn(Throwable t) {
        write(Log$Level.WARNING, "%E", t);
    }

    public void error(String format, Object... args) {
        write(Log$Level.ERROR, format, args);
    }

    public void error(Throwable t) {
        write(Log$Level.ERROR, "%E", t);
    }

    public void exception(Throwable t) {
        write(Log$Level.ERROR, "%E", t);
    }

    public void logException(Throwable t) {
        write(Log$Level.ERROR, "%E", t);
    }

    public void logThrowable(Throwable t) {
        write(Log$Level.ERROR, "%E", t);
    }

    public void logError(Throwable t) {
        write(Log$Level.ERROR, "%E", t);
    }

    private void write(Log$Level level, String format, Object... args) {
        // Only DEBUG and INFO can be dropped; the check comes before formatting, so a dropped
        // message costs no formatting work.
        if (level.compareTo(Log$Level.WARNING) < 0 && !enabled && !SharedAndroidUtil.loggingEnabled) {
            return;
        }
        // A null varargs array, as from an explicit null argument, is replaced by an empty one
        // before formatting.
        String message = Format.format(format, args == null ? new Object[0] : args);
        android.util.Log.println(level.priority, TAG, name + ": " + message);
    }

    @Override
    public String toString() {
        // E.g. "Log[share]" or "Log[main, enabled]".
        return "Log[" + name + (enabled ? ", enabled]" : "]");
    }
}
