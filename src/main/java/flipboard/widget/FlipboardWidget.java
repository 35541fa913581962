/*
 * AppWidgetProvider base for the widget layouts. Update, option-change and enable/delete callbacks
 * become start commands for UpdateService, one per widget id, each carrying the concrete subclass
 * name so the service can recreate it. It also holds helpers the render job uses: size
 * classification from widget options, author-name listing, time formatting, and the launch layout
 * built on the subclass's base views. The refresh field links onReceive to onUpdate, because
 * onReceive sets it before super.onReceive dispatches the update.
 */
package flipboard.widget;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import flipboard.activities.LaunchActivity;
import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.ActivityUtil;
import flipboard.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public abstract class FlipboardWidget extends AppWidgetProvider {

	static Log log = Log.getLog("widget");

	/**
	 * SimpleDateFormat is not thread-safe, so formatTime locks each instance while formatting.
	 */
	private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("EEE hh:mm a");
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");

	static String widgetTypeExtra = "extra_widget_type";
	static String widgetTapTypeExtra = "extra_widget_tap_type";

	/**
	 * Set by onReceive from the refresh extra, then read by onUpdate during the dispatch that
	 * follows.
	 */
	boolean refresh;

	public FlipboardWidget() {
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		FlipboardWidgetManager.getInstance().refreshWidgetCount();
	}

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        FlipboardWidgetManager widgetManager = FlipboardWidgetManager.getInstance();
		// Refresh on its own when the last refresh is more than 12 hours old
		if (!refresh) refresh = widgetManager.initTime < System.currentTimeMillis() - (60 * 1000 * 60 * 12);
        else widgetManager.lastRefreshTime = System.currentTimeMillis();

        // One service start per widget id, each counted by the service as a separate job.
        for (int i = 0; i < appWidgetIds.length; i++) {
            int appWidgetId = appWidgetIds[i];
			Intent intent = new Intent(context, FlipboardWidget$UpdateService.class);
			intent.putExtra("id", appWidgetId);
            intent.putExtra("widget", getClass().getName());
			intent.putExtra("refresh", refresh);
			context.startService(intent);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
		Intent intent = new Intent(context, FlipboardWidget$UpdateService.class);
		intent.putExtra("id", appWidgetId);
		intent.putExtra("widget", getClass().getName());
		// A resize keeps the item already shown and never requests a refresh.
		intent.putExtra("keepCurrentItem", true);
		context.startService(intent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)) {

		} else if (action.startsWith(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
			// Refresh broadcasts use a timestamped action to keep their pending intents distinct.
			// Restoring the plain action lets super.onReceive route the broadcast to onUpdate.
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			refresh = "true".equals(intent.getStringExtra("refresh"));
			if (refresh) {
				FlipboardWidgetManager mgr = FlipboardWidgetManager.getInstance();
				// When widget_updates is stored and widget refresh is not blocked, the alarm is
				// rescheduled; otherwise the pref_widget_updates setting is updated with 0.
				if (mgr.prefs.contains("widget_updates") && !FlipboardManager.instance.widgetRefreshBlocked) {
					mgr.rescheduleAlarm();
				} else {
					ActivityUtil.updateSetting(mgr.context, 0, "pref_widget_updates");
				}
			}
		} else if (intent.getAction().contentEquals("com.sec.android.widgetapp.APPWIDGET_RESIZE")) {
		}
		super.onReceive(context, intent);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		FlipboardWidgetManager.getInstance().refreshWidgetCount();
	}

	static String authorNames(Section section, Context context) {
		ArrayList<String> sectionNames = new ArrayList<String>();
		section.getItems(); // result unused, called for its side effect
		// Collects uppercased author names of primary items, stopping at 5. Up to four are shown,
		// one per line, and a fifth only signals more, adding the widget_more_sections string.
		// Example: six authors give four lines plus the more line.
		for (FeedItem item : section.items) {
			FeedItem i = item.getPrimaryItem();
			if (i != null && i.authorDisplayName != null)
				sectionNames.add(i.authorDisplayName.toUpperCase());

			if (sectionNames.size() == 5)
				break;
		}

		StringBuilder names = new StringBuilder();
		for (int i = 0; i < Math.min(4, sectionNames.size()); i++) {
			if (i > 0)
				names.append('\n');
			names.append(sectionNames.get(i));
		}
		if (sectionNames.size() > 4) {
			names.append('\n');
			names.append(context.getResources().getString(R.string.widget_more_sections));
		}

		return names.toString();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static FlipboardWidget$FLWidgetSize getWidgetSize(AppWidgetManager appWidgetManager, int appWidgetId) {
		FlipboardWidget$FLWidgetSize size = FlipboardWidget$FLWidgetSize.Medium;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			Bundle bundle = appWidgetManager.getAppWidgetOptions(appWidgetId);
			if (bundle != null) {
				int minWidth = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
				int minHeight = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

				// Models from one manufacturer whose names start with c660 or c650 always report
				// MedLarge, before the option sizes are checked.
				String manufacturer = Build.MANUFACTURER.toLowerCase();
				String model = Build.MODEL.toLowerCase();
				if (manufacturer != null && manufacturer.equals("sony") && model != null && (model.startsWith("c660") || model.startsWith("c650"))) {
					return FlipboardWidget$FLWidgetSize.MedLarge;
				}

				// Thresholds are in the widget option units. For example, 400x450 is Large,
				// 320x250 is MedLarge, a height under 130 is Small, and anything else is Medium.
				// Below API 16, or without options, the result is Medium.
				if (minWidth > 380 && minHeight > 420) {
					size = FlipboardWidget$FLWidgetSize.Large;
				} else if (minWidth > 300 && minHeight > 200) {
					size = FlipboardWidget$FLWidgetSize.MedLarge;
				} else if (minHeight < 130) {
					size = FlipboardWidget$FLWidgetSize.Small;
				} else {
					size = FlipboardWidget$FLWidgetSize.Medium;
				}
			}
		}
		return size;
	}

	static String formatTime(long time) {
		String timeText = null;
		Date date = new Date();
		Date itemDate = new Date(time);
		// When the day-of-month differs from today's, the text has the weekday and time, such as
		// Mon 09:30 AM; otherwise it has the time only.
		if (date.getDate() != itemDate.getDate()) {
			synchronized (dateTimeFormat) {
				timeText = dateTimeFormat.format(itemDate);
			}
		} else {
			synchronized (timeFormat) {
				timeText = timeFormat.format(itemDate);
			}
		}
		return timeText;
	}

	final RemoteViews buildLaunchViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		RemoteViews views = buildBaseViews(context, appWidgetManager, appWidgetId);

		Intent intent = new Intent(context, LaunchActivity.class);
		// A timestamped action keeps this launch intent distinct from earlier ones made with
		// request code 0.
		intent.setAction("launch" + System.currentTimeMillis());
		intent.putExtra("appWidgetIds", new int[] { appWidgetId });
		intent.putExtra("launch_from", "widget");

		FlipboardWidget$FLWidgetSize size = getWidgetSize(appWidgetManager, appWidgetId);
		String widgetSize = size == FlipboardWidget$FLWidgetSize.Small ? "small" : size == FlipboardWidget$FLWidgetSize.Large ? "large" : "medium";
		intent.putExtra(widgetTypeExtra, widgetSize);
		// Tap type sample marks taps on the launch layout, matching the sample method logged by
		// the render job.
		intent.putExtra(widgetTapTypeExtra, "sample");

		views.setOnClickPendingIntent(R.id.widget_top_bar, PendingIntent.getActivity(context, 0, intent, 0));
		views.setViewVisibility(R.id.magMessageLayout, View.VISIBLE);
		return views;
	}

	/**
	 * Subclasses supply the layouts for their size. buildLaunchViews wraps buildBaseViews, and the
	 * render job fills buildItemViews.
	 */
	abstract RemoteViews buildBaseViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId);

	abstract RemoteViews buildItemViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId);
}
