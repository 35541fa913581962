/*
 * An event is built with its action and category, stamped with its creation time, filled through
 * chained set calls, and then submitted. submit posts to the manager's "usage" task queue and
 * retries every 500 ms until the config settings are loaded. send then copies time, app, user,
 * session and network values from the usage manager into properties and passes the event to the
 * manager's submit. Both maps keep their insertion order.
 */
package flipboard.usage;

import flipboard.service.FlipboardManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One usage v2 event: an action in a category with its event data. submit() adds the app and
 * session properties of the usage manager and hands the event to it for upload.
 */
public class UsageEvent {
    public final UsageEvent$EventAction event_action;
    public final UsageEvent$EventCategory event_category;
    /**
     * The creation time in milliseconds, not the submission time; send copies it into properties.
     */
    public final long time;
    public final Map<String, Object> event_data = new LinkedHashMap<String, Object>();
    public final Map<String, Object> properties = new LinkedHashMap<String, Object>();

    public UsageEvent(UsageEvent$EventAction action, UsageEvent$EventCategory category) {
        event_action = action;
        event_category = category;
        time = System.currentTimeMillis();
    }

    /**
     * A null value removes the field instead of storing null.
     */
    public UsageEvent set(UsageEvent$CommonEventData key, Object value) {
        // The key is the enum constant's name, so set(CommonEventData.url, x) stores the same
        // field as set("url", x).
        return set(key.name(), value);
    }

    /**
     * Event data with a name of its own, for a field that has no CommonEventData key.
     */
    public UsageEvent set(String key, Object value) {
        if (value == null) {
            event_data.remove(key);
        } else {
            event_data.put(key, value);
        }
        return this;
    }

    /**
     * Hands the event on from the manager's task thread, so an event made while the manager and
     * its user are still being set up is sent once they are, and once config.json (which names
     * the usage host) is loaded.
     */
    public void submit() {
        FlipboardManager.instance.postTask("usage", new Runnable() {
            public void run() {
                FlipboardManager manager = FlipboardManager.instance;
                if (!manager.isConfigSettingsLoaded()) {
                    // Reposts the same Runnable on the same queue every 500 ms, with no limit,
                    // until the config is loaded.
                    manager.taskQueue.postDelayed("usage", this, 500);
                } else {
                    send();
                }
            }
        });
    }

    void send() {
        UsageManager manager = FlipboardUsageManager.getInstance();
        // Properties are filled at send time, so session, network and user reflect the moment the
        // config became ready. Calling send again overwrites the same keys.
        properties.put("time", time);
        properties.put("prod_type", manager.getProductType());
        properties.put("app_version", manager.getVersion());
        properties.put("udid", manager.getUDID());
        properties.put("user_id", manager.getUserId());
        properties.put("session_id", manager.getSessionId());
        properties.put("utc_offset", manager.getUtcOffsetMinutes());
        properties.put("app_mode", manager.getAppMode());
        properties.put("activated_version", manager.getActivatedVersion());
        properties.put("experiments", manager.getRunningExperiments());
        properties.put("china", manager.isChina());
        properties.put("content_guide_edition", manager.getContentGuideEdition());
        properties.put("carrier", manager.getNetworkOperatorName());
        properties.put("network", manager.getNetwork());
        manager.submit(this);
    }

    /**
     * How a social card was opened.
     */
    public enum SocialCardNavFrom {
        detail_button, layout_button, layout_item
    }

    /**
     * Where an item detail view was opened from.
     */
    public enum DetailItemNavFrom {
        layout
    }
}
