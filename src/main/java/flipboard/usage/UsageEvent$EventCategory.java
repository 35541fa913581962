/*
 * Fixed set of categories that usage events are grouped under.
 */
package flipboard.usage;

public enum UsageEvent$EventCategory {
    section, firstlaunch, app, alert, magazine, item, system_notification,
    general, push_message, search, social, widget, email, partner, toc
}
