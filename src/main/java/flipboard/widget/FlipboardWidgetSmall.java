/*
 * Gives the small widget its fixed item and base layouts.
 */
package flipboard.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import flipboard.app.R;

/**
 * Small widget: always the small layouts, whatever size it is given.
 */
public class FlipboardWidgetSmall extends FlipboardWidget {
    @Override
    final RemoteViews buildItemViews(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        return new RemoteViews(context.getPackageName(), R.layout.widget_item_small);
    }

    @Override
    final RemoteViews buildBaseViews(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        return new RemoteViews(context.getPackageName(), R.layout.widget_base_small);
    }
}
