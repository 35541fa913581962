package flipboard.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import flipboard.service.FlipboardManager;

import java.util.Locale;

/**
 * Medium widget: picks layouts by measured size; Large and MedLarge share the expanded header.
 */
public class FlipboardWidgetMedium extends FlipboardWidget
{
    @Override
    final RemoteViews buildItemViews(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        FlipboardWidget$FLWidgetSize size = getWidgetSize(appWidgetManager, widgetId);
        if (size == FlipboardWidget$FLWidgetSize.Large) {
            return new RemoteViews(context.getPackageName(), 2130903080);
        }
        if (size == FlipboardWidget$FLWidgetSize.Small) {
            return new RemoteViews(context.getPackageName(), 2130903085);
        }
        return new RemoteViews(context.getPackageName(), 2130903081);
    }

    @Override
    final RemoteViews buildBaseViews(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        FlipboardWidget$FLWidgetSize size = getWidgetSize(appWidgetManager, widgetId);
        RemoteViews remoteViews;
        if (size == FlipboardWidget$FLWidgetSize.Large || size == FlipboardWidget$FLWidgetSize.MedLarge) {
            remoteViews = new RemoteViews(context.getPackageName(), 2130903082);
            if (FlipboardManager.useAlternateStrings) {
                remoteViews.setTextViewText(2131493011, context.getString(2131689543));
            } else {
                remoteViews.setTextViewText(2131493011, context.getString(2131689540));
            }
            // The image override applies only for the US country code of the default locale.
            if ("us".equalsIgnoreCase(Locale.getDefault().getCountry())) {
                remoteViews.setImageViewResource(2131493012, 2130838060);
            }
        } else if (size == FlipboardWidget$FLWidgetSize.Small) {
            remoteViews = new RemoteViews(context.getPackageName(), 2130903084);
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), 2130903083);
            if (FlipboardManager.useAlternateStrings) {
                remoteViews.setTextViewText(2131493011, context.getString(2131689543));
            }
        }
        return remoteViews;
    }
}
