/*
 * Usage event values telling where the app was entered from.
 */
package flipboard.usage;

public enum UsageEvent$AppEnterNavFrom {
    reminder_notification, widget
}
