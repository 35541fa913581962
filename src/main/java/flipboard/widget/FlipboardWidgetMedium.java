/*
 * Chooses RemoteViews layouts for this widget provider from the size reported for its widget id:
 * one layout for each item, and one for the surrounding base with its launch text and image.
 */
package flipboard.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import flipboard.app.R;
import flipboard.service.FlipboardManager;

import java.util.Locale;

public class FlipboardWidgetMedium extends FlipboardWidget
{
    @Override
    final RemoteViews buildItemViews(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        FlipboardWidget$FLWidgetSize size = getWidgetSize(appWidgetManager, widgetId);
        // Large and Small get their own item layouts; every other size, MedLarge included, uses
        // the medium item layout.
        if (size == FlipboardWidget$FLWidgetSize.Large) {
            return new RemoteViews(context.getPackageName(), R.layout.widget_item_large);
        }
        if (size == FlipboardWidget$FLWidgetSize.Small) {
            return new RemoteViews(context.getPackageName(), R.layout.widget_item_small);
        }
        return new RemoteViews(context.getPackageName(), R.layout.widget_item_medium);
    }

    @Override
    final RemoteViews buildBaseViews(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        FlipboardWidget$FLWidgetSize size = getWidgetSize(appWidgetManager, widgetId);
        RemoteViews remoteViews;
        // Large and MedLarge share the large base, whose launch text is always set, to either the
        // alternate or the regular string.
        if (size == FlipboardWidget$FLWidgetSize.Large || size == FlipboardWidget$FLWidgetSize.MedLarge) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_base_large);
            if (FlipboardManager.useAlternateStrings) {
                remoteViews.setTextViewText(R.id.widget_launch_text, context.getString(R.string.widget_launch_text_alternate));
            } else {
                remoteViews.setTextViewText(R.id.widget_launch_text, context.getString(R.string.widget_launch_text));
            }
            // Only a US default locale swaps in the US launch image; other locales keep the
            // layout's image.
            if ("us".equalsIgnoreCase(Locale.getDefault().getCountry())) {
                remoteViews.setImageViewResource(R.id.widget_launch_image, R.drawable.widget_launch_image_us);
            }
        } else if (size == FlipboardWidget$FLWidgetSize.Small) {
            // The small base sets no launch text.
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_base_small);
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_base_medium);
            // The medium base overrides its launch text only for alternate strings; otherwise it
            // keeps the layout's own text.
            if (FlipboardManager.useAlternateStrings) {
                remoteViews.setTextViewText(R.id.widget_launch_text, context.getString(R.string.widget_launch_text_alternate));
            }
        }
        return remoteViews;
    }
}
