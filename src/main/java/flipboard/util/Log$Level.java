/*
 * Declaration order matters: Log.write compares levels by it, so the levels before WARNING are the
 * ones that can be switched off.
 */
package flipboard.util;

/**
 * Levels of log messages, lowest first, with the android.util.Log priority of each.
 */
public enum Log$Level {
    DEBUG(android.util.Log.DEBUG),
    INFO(android.util.Log.INFO),
    WARNING(android.util.Log.WARN),
    ERROR(android.util.Log.ERROR);

    final int priority;

    Log$Level(int priority) {
        this.priority = priority;
    }
}
