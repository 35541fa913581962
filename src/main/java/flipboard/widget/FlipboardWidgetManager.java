/*
 * Keeps the state behind the home screen widgets: which cover stories items have been shown, how
 * many widgets exist, and the repeating refresh alarm. A single lazily created instance observes
 * the cover stories section, app events and network events. When the section finishes updating, it
 * broadcasts an update to every widget. Callers use getSection and pickWidgetItem to choose a
 * not-yet-shown item with a ready image. Shown item ids persist in shared preferences as a JSON
 * list, kept in step with an in-memory set, and the list is trimmed from its oldest end so that
 * items can repeat.
 */
package flipboard.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import flipboard.app.FlipboardApplication;
import flipboard.io.NetworkManager;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.usage.UsageEvent;
import flipboard.usage.UsageEvent$AppEnterNavFrom;
import flipboard.usage.UsageEvent$CommonEventData;
import flipboard.usage.UsageEvent$EventAction;
import flipboard.usage.UsageEvent$EventCategory;
import flipboard.util.Log;
import flipboard.util.Observer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FlipboardWidgetManager implements Observer {
    static Log log = Log.getLog("widget");
    static FlipboardWidgetManager instance;

    final Context context;
    /**
     * Last item picked for each widget id; filled by pickWidgetItem.
     */
    HashMap<Integer, FlipboardWidgetManager$WidgetItem> itemsByWidgetId;

    /**
     * Ids of shown items in the order they were picked, oldest first; this list is what gets
     * saved.
     */
    private final List<String> usedIdList;
    /**
     * Lookup set for skipping ids; it holds the list's ids plus the ids of unusable items, which
     * are not saved.
     */
    private final Set<String> usedIdSet;

    SharedPreferences prefs;
    Section section;
    /**
     * -1 means unknown and makes getWidgetCount ask the system; otherwise this is the last count
     * seen.
     */
    private int widgetCount = -1;

    boolean paused;
    long lastRefreshTime;
    boolean sectionError;

    /** Set to five hours before this manager was created. */
    long initTime;

    /**
     * Synchronized so that concurrent callers share one instance built on the application context.
     */
    public static synchronized FlipboardWidgetManager getInstance() {
        if (instance == null) {
            instance = new FlipboardWidgetManager(FlipboardApplication.instance);
        }
        return instance;
    }

    /**
     * Preferences are opened before the widget count and used ids are read from them; the alarm is
     * rescheduled only when some widget exists.
     */
    private FlipboardWidgetManager(Context context) {
        this.context = context;
        usedIdList = new ArrayList<String>();
        usedIdSet = new HashSet<String>();
        prefs = this.context.getSharedPreferences("widget_state", Context.MODE_PRIVATE);
        initTime = System.currentTimeMillis() - 5 * 60 * 60 * 1000L;
        widgetCount = prefs.getInt("widget_count", -1);
        itemsByWidgetId = new HashMap<Integer, FlipboardWidgetManager$WidgetItem>();

        loadUsedIds();

        section = FlipboardManager.instance.user.coverStoriesSection;
        section.addObserver(this);
        FlipboardManager.instance.addObserver(new FlipboardWidgetManager$1(this));

        NetworkManager.instance.addStatusObserver(new FlipboardWidgetManager$2(this));

        if (getWidgetCount() > 0) {
            rescheduleAlarm();
        }
    }

    public final int getWidgetCount() {
        // The system is queried only while the count is unknown; after that the stored count is
        // returned.
        if (widgetCount == -1) {
            refreshWidgetCount();
        }

        return widgetCount;
    }

    final void refreshWidgetCount() {
        // Sums the widget ids of both widget providers; for example, two small widgets and one
        // medium widget give 3.
        Class[] widgetClasses = new Class[]{FlipboardWidgetSmall.class, FlipboardWidgetMedium.class};
        int total = 0;
        for (Class widgetClass : widgetClasses) {
            ComponentName widget = new ComponentName(context, widgetClass);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] ids = appWidgetManager.getAppWidgetIds(widget);
            int countForWidget = ids.length;
            total += countForWidget;
        }
        setWidgetCount(total);
    }

    private void setWidgetCount(int count) {
        if (count < 0) {
            count = 0;
        }

        if (widgetCount != count) {
            widgetCount = count;
            // A zero count removes the stored key, so a later start reads -1 and queries the
            // system again.
            if (count == 0) {
                prefs.edit().remove("widget_count").commit();
            } else {
                prefs.edit().putInt("widget_count", count).commit();
            }
        }
    }

    static boolean shouldAutoRefresh() {
        return FlipboardManager.instance.user.isAutoRefreshEnabled();
    }

    final synchronized void resetUsedIds() {
        usedIdList.clear();
        usedIdSet.clear();
        saveUsedIds();
    }

    public final int updateAllWidgets(boolean force) {
        // Unless forced, returns -1 without sending anything when lastRefreshTime falls within the
        // last 60 seconds.
        if (!force && lastRefreshTime >= System.currentTimeMillis() - 60 * 1000) {
            return -1;
        }

        Class[] widgetClasses = new Class[]{FlipboardWidgetSmall.class, FlipboardWidgetMedium.class};
        int total = 0;
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        for (Class widgetClass: widgetClasses) {
            ComponentName widget = new ComponentName(context, widgetClass);
            for (int widgetId: appWidgetManager.getAppWidgetIds(widget)) {
                Intent intent = new Intent(context, widgetClass);
                // One broadcast per widget id, each sent to its own provider class with the
                // standard update action.
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId});
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                context.sendBroadcast(intent);
                ++total;
            }
        }

        setWidgetCount(total);

        return total;
    }

    public final synchronized Section getSection() {
        if (section != null) {
            section.getItems();
        }

        // Example: with 21 stored ids, trimUsedIds(10) removes min(10, 21/2=10) = 10 ids, leaving
        // 11.
        if (usedIdList.size() > 20) {
            trimUsedIds(10);
        }

        return section;
    }

    private void trimUsedIds(int count) {
        if (usedIdList.size() > 0) {
            // Removes the oldest max(1, min(count, size/2)) ids from the head of the list and from
            // the set; clearing the subList view removes them from the backing list. With 7 ids
            // and a count of 0, one id is still removed.
            List<String> lessIds = usedIdList.subList(0, Math.max(1, Math.min(count, usedIdList.size() / 2)));
            for (String id : lessIds) {
                usedIdSet.remove(id);
            }
            lessIds.clear();
            saveUsedIds();
        }
    }

    private void collectItems(List<FeedItem> out, List<FeedItem> in) {
        for (FeedItem item: in) {
            // Groups are flattened recursively and albums are dropped, so only single items reach
            // the list.
            if (item.isGroup()) {
                collectItems(out, item.items);
            } else if (!item.isAlbum()) {
                out.add(item);
            }
        }
    }

    public final synchronized FlipboardWidgetManager$WidgetItem pickWidgetItem(Section section, long waitForReadyTime, int forWidgetId) {
        List<FeedItem> items = section.getItems();
        List<FeedItem> itemList = new ArrayList<FeedItem>();
        collectItems(itemList, items);
        int itemCount = itemList.size();

        // Up to 10 passes; each pass scans every collected item. A pass that finds nothing trims
        // the used ids by half the item count, so older items become eligible again. With no
        // items, null is returned at once.
        for (int trimCount = 0; trimCount < 10 && itemCount > 0; ++trimCount) {
            for (int i = 0; i < itemCount; ++i) {
                FeedItem item = itemList.get(i);
                if (!usedIdSet.contains(item.id)) {
                    FlipboardWidgetManager$WidgetItem result = new FlipboardWidgetManager$WidgetItem(item);
                    FeedItem feedItem = result.item;

                    // an item needs a wide enough image that is available to show
                    boolean hidden = feedItem.hideOnCover && FlipboardManager.instance.getConfig().useHideOnCoverForWidget;
                    boolean usable;
                    // The image must be wider than 200 pixels (for an album, its first child's
                    // image), have a URL, and pass isDownloadReady.
                    if (!hidden && feedItem.nsfw == 0 && feedItem.getImage() != null) {
                        if (feedItem.isAlbum() && feedItem.items != null && feedItem.items.size() > 0
                                && feedItem.items.get(0).getImage().original_width > 200 && result.imageUrl != null) {
                            usable = FlipboardWidgetManager$WidgetItem.isDownloadReady(result.imageUrl);
                        } else {
                            usable = feedItem.getImage().original_width > 200 && result.imageUrl != null && feedItem.nsfw == 0
                                    && FlipboardWidgetManager$WidgetItem.isDownloadReady(result.imageUrl);
                        }
                    } else {
                        usable = false;
                    }

                    if (usable) {
                        // A negative wait accepts the item without waiting; otherwise an item
                        // whose images do not arrive in time is left unmarked and the scan moves
                        // on.
                        if (waitForReadyTime < 0 || result.waitForImages(waitForReadyTime)) {
                            // Recording the id in both collections and saving makes later picks
                            // skip it, including after a restart.
                            usedIdSet.add(item.id);
                            usedIdList.add(item.id);
                            saveUsedIds();
                            itemsByWidgetId.put(forWidgetId, result);
                            return result;
                        }
                    } else {
                        // item was not usable. mark as retired
                        usedIdSet.add(item.id);
                    }
                }
            }

            // we used all items. trim and try again
            trimUsedIds(itemCount / 2);
        }

        return null;
    }

    private void loadUsedIds() {
        try {
            String serialized = prefs.getString("used_ids", null);
            if (serialized != null) {
                // Read failures are logged and leave the collections with whatever was added
                // before the failure.
                List<String> ids = JsonSerializationWrapper.listFromJsonString(serialized, new FlipboardWidgetManager$3(this));
                for (String id: ids) {
                    usedIdList.add(id);
                    usedIdSet.add(id);
                }
            }
        } catch (Throwable t) {
            Log.main.error(t);
        }
    }

    private void saveUsedIds() {
        // Only the list is saved; ids held only in the set are lost on restart.
        String serialized = JsonSerializationWrapper.toJsonString(usedIdList);
        prefs.edit().putString("used_ids", serialized).commit();
    }

    @Override
    public void notify(Object observed, Object message, Object argument) {
        Section section = (Section) observed;
        Section.Message sectionMessage = (Section.Message) message;
        // An exception during a section update is remembered, so the matching END_UPDATE skips the
        // widget refresh and just clears the flag.
        if (section == this.section && sectionMessage == Section.Message.EXCEPTION) {
            sectionError = true;
        }

        if (section == this.section && sectionMessage == Section.Message.END_UPDATE) {
            if (sectionError) {
                sectionError = false;
            } else {
                if (section.hasItems()) {
                    // Not forced, so this call is subject to the 60-second lastRefreshTime check.
                    updateAllWidgets(false);
                }
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////
    //// Alarm management

    public final long getUpdateInterval() {
        // Stored in seconds and returned in milliseconds; with nothing stored the result is 0,
        // which cancels the alarm in setUpdateAlarm.
        return prefs.getInt("widget_updates", 0) * 1000L;
    }

    public final void rescheduleAlarm() {
        setUpdateAlarm(getUpdateInterval(), true);
    }

    public final void setUpdateAlarm(long interval, boolean save) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, FlipboardWidgetManager$AlarmReceiver.class);
        alarmIntent.setAction("widget_alarm_update");
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent for this receiver, so a new
        // schedule replaces the previous one.
        PendingIntent pendingAlarmIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        if (interval > 0) {
            // The first firing comes one interval from now on the elapsed-realtime clock, which
            // does not wake the device; a zero or negative interval cancels instead.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + interval, interval, pendingAlarmIntent);
        } else {
            alarmManager.cancel(pendingAlarmIntent);
        }

        if (save) {
            if (interval >= 0) {
                // Saved in seconds, e.g. 3,600,000 ms is stored as 3600; a negative interval
                // removes the setting, and a zero one stores 0.
                prefs.edit().putInt("widget_updates", (int) (interval / 1000L)).commit();
            } else {
                prefs.edit().remove("widget_updates").commit();
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////
    //// Logging

    public static void logWidgetTap(Intent intent, String sectionId, String itemId, FeedItem referredByItem) {
        // Marks the app entry as coming from the widget before the tap event is submitted.
        FlipboardManager.instance.appEnterNavFrom = UsageEvent$AppEnterNavFrom.widget;
        UsageEvent event = new UsageEvent(UsageEvent$EventAction.tap, UsageEvent$EventCategory.widget);
        event.set(UsageEvent$CommonEventData.type, intent.getStringExtra(FlipboardWidget.widgetTypeExtra));
        event.set(UsageEvent$CommonEventData.method, intent.getStringExtra(FlipboardWidget.widgetTapTypeExtra));
        event.set(UsageEvent$CommonEventData.section_id, sectionId);
        event.set(UsageEvent$CommonEventData.item_id, itemId);
        if (referredByItem != null) {
            event.set(UsageEvent$CommonEventData.item_partner_id, referredByItem.partnerID);
            event.set(UsageEvent$CommonEventData.url, referredByItem.sourceURL);
        }
        event.submit();
        // The widget extras are stripped after logging, so the same intent no longer carries them.
        intent.removeExtra("launch_from");
        intent.removeExtra(FlipboardWidget.widgetTypeExtra);
        intent.removeExtra(FlipboardWidget.widgetTapTypeExtra);
        intent.removeExtra("extra_opened_from_widget");
    }
}
