/*
 * Renders one home-screen widget in the background. It logs an entry usage event, then either
 * shows the launch layout or fills item views. The launch layout is used when auto refresh is off,
 * when the section has no items, or when no usable item can be picked. Otherwise it picks a feed
 * item, waits for its images, and sets the title, a cropped and downscaled image, header art
 * chosen by image brightness, an author line and tap intents. FlipboardWidgetManager supplies the
 * section and the per-widget item map, and holds the shared lastRefreshTime, paused and initTime
 * fields this job writes. run ends by calling postDone on the service, so the service can count
 * the job as finished.
 */
package flipboard.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import flipboard.activities.DetailActivity;
import flipboard.activities.FlipItActivity;
import flipboard.activities.LaunchActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.io.BitmapManager$Handle;
import flipboard.io.NetworkManager;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.usage.UsageEvent;
import flipboard.usage.UsageEvent$CommonEventData;
import flipboard.usage.UsageEvent$EventAction;
import flipboard.usage.UsageEvent$EventCategory;
import flipboard.usage.UsageEvent$FlipItemNavFrom;
import flipboard.util.AndroidUtil;
import flipboard.util.Format;
import flipboard.util.HttpUtil;
import flipboard.util.Log;
import flipboard.util.SocialHelper;

/**
 * Runnable built by the update service for one widget id. The fields are fixed at construction, so
 * the job runs on an executor thread without reading the intent again.
 */
class FlipboardWidget$UpdateService$1 implements Runnable {
    final FlipboardWidget$UpdateService service;
    final FlipboardWidget widget;
    final int id;
    /**
     * True for a refresh request. It turns on the spinner, a stale-user refresh, a -1 staleness
     * for picking and the longer image wait.
     */
    final boolean refresh;
    /**
     * Set by option changes such as a resize, so the item already shown is reused instead of a new
     * one being picked.
     */
    final boolean keepCurrentItem;

    FlipboardWidget$UpdateService$1(FlipboardWidget$UpdateService updateService, FlipboardWidget flipboardWidget, int widgetId, boolean refreshRequested, boolean keepItem) {
        this.service = updateService;
        this.widget = flipboardWidget;
        this.id = widgetId;
        this.refresh = refreshRequested;
        this.keepCurrentItem = keepItem;
    }

    @Override
    public void run() {
        UsageEvent eventFlipped;
        Context context = this.service;
        // The outer try exists so that postDone in the finally runs on every path, including
        // exceptions, which keeps the service's pending count balanced.
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            FlipboardWidgetManager manager = FlipboardWidgetManager.getInstance();

            eventFlipped = new UsageEvent(UsageEvent$EventAction.enter, UsageEvent$EventCategory.widget);
            FlipboardWidget$FLWidgetSize size = FlipboardWidget.getWidgetSize(appWidgetManager, this.id);
            // Three labels for four sizes: MedLarge and Medium both report medium.
            String widgetSize = size == FlipboardWidget$FLWidgetSize.Small ? "small" : size == FlipboardWidget$FLWidgetSize.Large ? "large" : "medium";
            eventFlipped.set(UsageEvent$CommonEventData.type, widgetSize);

            // method is sample when auto refresh is off and refresh for an explicit refresh;
            // otherwise it stays unset.
            if (!FlipboardWidgetManager.shouldAutoRefresh()) {
                eventFlipped.set(UsageEvent$CommonEventData.method, "sample");
            } else if (this.refresh) {
                eventFlipped.set(UsageEvent$CommonEventData.method, "refresh");
            }

            eventFlipped.submit();

            if (!FlipboardWidgetManager.shouldAutoRefresh()) {
                // Auto refresh off: show the launch layout and clear lastRefreshTime.
                appWidgetManager.updateAppWidget(this.id, this.widget.buildLaunchViews(context, appWidgetManager, this.id));
                manager.lastRefreshTime = 0;
            } else {
                Section section = manager.getSection();
                // With no section or an empty one, show the launch layout. paused records whether
                // the network is unusable at this moment.
                if (section == null || !section.hasItems()) {
                    appWidgetManager.updateAppWidget(this.id, this.widget.buildLaunchViews(context, appWidgetManager, this.id));
                    manager.lastRefreshTime = 0;
                    manager.paused = !NetworkManager.instance.isUsable();
                } else {
                    FlipboardWidgetManager$WidgetItem widgetItem = manager.itemsByWidgetId.get(this.id);
                    // The stored item is reused only when keepCurrentItem is set and one exists;
                    // in every other case a new item is picked.
                    if (widgetItem == null || !this.keepCurrentItem) {
                        // Staleness limit passed to pickWidgetItem: -1 on refresh, otherwise
                        // 60000.
                        long staleTime = this.refresh ? -1 : 60 * 1000; // 1 minute

                        widgetItem = manager.pickWidgetItem(section, staleTime, this.id);
                    }
                    if (widgetItem != null) {
                        RemoteViews views = null;
                        // A RuntimeException from the subclass layout is logged, and widgetItem is
                        // set to null so the fallback below shows the launch layout instead.
                        try {
                            views = this.widget.buildItemViews(context, appWidgetManager, this.id);
                        } catch (RuntimeException e) {
                            Log.main.error(e);
                            widgetItem = null;
                        }

                        if (views != null && widgetItem != null) {
                            // Show the spinner at once with a partial update, before the long
                            // image wait; the full update at the end restores the button.
                            if (this.refresh) {
                                views.setViewVisibility(R.id.refreshButton, View.INVISIBLE);
                                views.setViewVisibility(R.id.refreshProgress, View.VISIBLE);
                                appWidgetManager.partiallyUpdateAppWidget(this.id, views);
                            }

                            if (this.refresh) {
                                // Refreshes the user when older than 600000 ms (10 minutes) and
                                // stamps initTime, which onUpdate compares against its 12-hour
                                // threshold.
                                FlipboardManager.instance.user.refreshIfStale(10 * 60 * 1000);
                                manager.initTime = System.currentTimeMillis();
                            }

                            if (context != null) {
                                FeedItem item = widgetItem.item;
                                FeedItem reference = widgetItem.referrer;
                                // Wait 90000 on refresh and 30000 otherwise for the item's images
                                // before their handles are loaded.
                                long waitTime = this.refresh ? 90000 : 30000;
                                widgetItem.waitForImages(waitTime);

                                // Either handle may be null. Both are handed to the delayed task
                                // in the finally below.
                                BitmapManager$Handle uiThreadImg = FlipboardWidgetManager$WidgetItem.loadBitmapHandle(widgetItem.imageUrl);
                                BitmapManager$Handle uiThreadAuthorImg = FlipboardWidgetManager$WidgetItem.loadBitmapHandle(widgetItem.authorImageUrl);

                                // Small widgets leave the flip-it message alone. Larger ones show
                                // it only when the user has magazines and flip-it is not disabled.
                                if (FlipboardWidget.getWidgetSize(appWidgetManager, this.id) != FlipboardWidget$FLWidgetSize.Small) {
                                    User user = FlipboardManager.instance.user;
                                    if (user.getMagazines() != null && !user.getMagazines().isEmpty()) {
                                        if (FlipboardManager.flipItDisabled()) {
                                            views.setViewVisibility(R.id.magMessage, View.GONE);
                                        } else {
                                            // Create an intent for this share
                                            Intent shareItemIntent = new Intent(context, FlipItActivity.class);
                                            // Reference fields are copied one by one from the
                                            // bundle into the FlipItActivity intent.
                                            Bundle shareReferenceInfo = SocialHelper.getReferenceBundle(item, FlipboardManager.instance.user.coverStoriesSection);
                                            shareItemIntent.putExtra("flipboard.extra.reference", shareReferenceInfo.getString("flipboard.extra.reference"));
                                            shareItemIntent.putExtra("flipboard.extra.reference.author", shareReferenceInfo.getString("flipboard.extra.reference.author"));
                                            shareItemIntent.putExtra("flipboard.extra.reference.link", shareReferenceInfo.getString("flipboard.extra.reference.link"));
                                            shareItemIntent.putExtra("flipboard.extra.reference.service", shareReferenceInfo.getString("flipboard.extra.reference.service"));
                                            shareItemIntent.putExtra("flipboard.extra.navigating.from", UsageEvent$FlipItemNavFrom.widget.toString());
                                            shareItemIntent.putExtra("flipboard.extra.reference.title", shareReferenceInfo.getString("flipboard.extra.reference.title"));
                                            if (section != null) {
                                                shareItemIntent.putExtra("extra_section_id", section.tocSection.remoteid);
                                            }

                                            shareItemIntent.putExtra("flipboard.extra.magazine.share.item.section.id", item.sectionID);
                                            shareItemIntent.putExtra("flipboard.extra.magazine.share.item.partner.id", item.partnerID);
                                            views.setViewVisibility(R.id.magMessage, View.VISIBLE);

                                            // The request code is the widget id and the flag is
                                            // FLAG_UPDATE_CURRENT, so each widget keeps its own
                                            // pending intent and its extras are replaced on each
                                            // render.
                                            views.setOnClickPendingIntent(R.id.magMessage, PendingIntent.getActivity(context, this.id, shareItemIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                                        }
                                    } else {
                                        views.setViewVisibility(R.id.magMessage, View.GONE);
                                    }
                                }

                                // The latest story
                                try {
                                    final String title = item.title;
                                    // A null title is shown as empty text.
                                    views.setTextViewText(R.id.articleTitle, title == null ? "" : title);
                                    final FlipboardWidget$FLWidgetSize detailAuthorNamesSize = FlipboardWidget.getWidgetSize(appWidgetManager, this.id);
                                    // Only Large widgets list the section's author names.
                                    if (detailAuthorNamesSize == FlipboardWidget$FLWidgetSize.Large) {
                                        views.setTextViewText(R.id.magazineTitle, FlipboardWidget.authorNames(section, context));
                                    }

                                    // Size label sent with the tap intents; MedLarge becomes
                                    // medium.
                                    String sizeName = detailAuthorNamesSize == FlipboardWidget$FLWidgetSize.Small ? "small" : detailAuthorNamesSize == FlipboardWidget$FLWidgetSize.Large ? "large" : "medium";
                                    final BitmapManager$Handle img = uiThreadImg;
                                    if (img != null) {
                                        PointF focusRect = null;
                                        Image itemImage = item.getImage();
                                        if (itemImage != null) {
                                            focusRect = itemImage.getFocus();
                                        }
                                        // A focus point gives a square crop, but only when the
                                        // short side exceeds 400 px. The focus is a fraction of
                                        // the long side.
                                        if (focusRect != null) {
                                            // if there is a focus, crop it
                                            if (img.getWidth() > img.getHeight() && img.getHeight() > 400) {
                                                // image is landscape, crop an x region
                                                float scale = img.getWidth();
                                                int minWidth = img.getHeight();
                                                // Example: a 1000x500 image with focus x 0.9 gives
                                                // 0.9*1000-250 = 650. That is capped at 1000-500 =
                                                // 500, so the square spans x 500..1000. The clamp
                                                // keeps the window inside the image.
                                                int startPoint = Math.max(0, Math.min((int) (focusRect.x * scale - minWidth / 2), img.getWidth() - minWidth));
                                                uiThreadImg = img.crop(new Rect(startPoint, 0, startPoint + img.getHeight(), img.getHeight()), 1f);
                                            } else if (img.getWidth() < img.getHeight() && img.getWidth() > 400) {
                                                // image is portrait, crop a y region
                                                float scale = img.getHeight();
                                                // The same clamp on the vertical axis. A 500x1000
                                                // image with focus y 0.1 gives 100-250 = -150, which
                                                // is raised to 0, so the square spans y 0..500.
                                                int startPoint = Math.max(0, Math.min((int) (focusRect.y * scale - img.getWidth() / 2), img.getHeight() - img.getWidth()));
                                                uiThreadImg = img.crop(new Rect(0, startPoint, img.getWidth(), startPoint + img.getWidth()), 1f);
                                            }
                                        }

                                        Bitmap b = uiThreadImg.getBitmap();
                                        // Falls back to 4 bytes per pixel when no bitmap is loaded
                                        // yet.
                                        int bytesPerPixel = 4;
                                        if (b != null) {
                                            bytesPerPixel = AndroidUtil.bytesPerPixel(b.getConfig());
                                        }

                                        int bytesPerPixelMax = 4;
                                        // Byte budget: screen size capped at 320x480, times 4. On
                                        // a 1080x1920 screen that is 320*480*4 = 614400.
                                        int maxWidget = Math.min(320, context.getResources().getDisplayMetrics().widthPixels) * Math.min(480, context.getResources().getDisplayMetrics().heightPixels) * bytesPerPixelMax;
                                        Bitmap bitmap = null;
                                        if (uiThreadImg.getWidth() * uiThreadImg.getHeight() * bytesPerPixel > maxWidget) {
                                            // Both sides shrink by the square root of the byte
                                            // ratio so the area fits the budget. Example: a
                                            // 1280x960 image at 4 bytes is 4915200 bytes, ratio 8,
                                            // scale about 2.83, giving 452x339.
                                            double scale = Math.sqrt(uiThreadImg.getWidth() * uiThreadImg.getHeight() * bytesPerPixel) / Math.sqrt(maxWidget);
                                            int newWidth = (int) (uiThreadImg.getWidth() / scale);
                                            int newHeight = (int) (uiThreadImg.getHeight() / scale);
                                            bitmap = uiThreadImg.getScaledBitmap(newWidth, newHeight, true);
                                        } else {
                                            bitmap = uiThreadImg.getFullBitmap();
                                        }

                                        if (bitmap != null) {
                                            views.setImageViewBitmap(R.id.articleImage, bitmap);

                                            //Set the bottom header icon based on the light/dark ness of the top image.
                                            float luminance = uiThreadImg.getLuminance();
                                            // Luminance above 0.7 picks the light header art,
                                            // otherwise the dark art. useFlippedHeader picks the
                                            // flipped set, and the size picks small, large or
                                            // medium (MedLarge uses medium).
                                            boolean lightBottomBorder = luminance > 0.7f;
                                            int imageResId;
                                            if (lightBottomBorder) {
                                                if (FlipboardManager.useFlippedHeader) {
                                                    imageResId = detailAuthorNamesSize == FlipboardWidget$FLWidgetSize.Small ? R.drawable.widget_header_small_flipped_light
                                                            : detailAuthorNamesSize == FlipboardWidget$FLWidgetSize.Large ? R.drawable.widget_header_large_flipped_light
                                                            : R.drawable.widget_header_medium_flipped_light;
                                                } else {
                                                    imageResId = detailAuthorNamesSize == FlipboardWidget$FLWidgetSize.Small ? R.drawable.widget_header_small_light
                                                            : detailAuthorNamesSize == FlipboardWidget$FLWidgetSize.Large ? R.drawable.widget_header_large_light
                                                            : R.drawable.widget_header_medium_light;
                                                }
                                            } else {
                                                if (FlipboardManager.useFlippedHeader) {
                                                    imageResId = detailAuthorNamesSize == FlipboardWidget$FLWidgetSize.Small ? R.drawable.widget_header_small_flipped_dark
                                                            : detailAuthorNamesSize == FlipboardWidget$FLWidgetSize.Large ? R.drawable.widget_header_large_flipped_dark
                                                            : R.drawable.widget_header_medium_flipped_dark;
                                                } else {
                                                    imageResId = detailAuthorNamesSize == FlipboardWidget$FLWidgetSize.Small ? R.drawable.widget_header_small_dark
                                                            : detailAuthorNamesSize == FlipboardWidget$FLWidgetSize.Large ? R.drawable.widget_header_large_dark
                                                            : R.drawable.widget_header_medium_dark;
                                                }
                                            }
                                            views.setImageViewResource(R.id.topBar, imageResId);

                                            Intent orientationIntent = LaunchActivity.getLaunchIntent(context);
                                            // A unique action per render keeps this intent from
                                            // matching older ones made with the same request code
                                            // 0.
                                            orientationIntent.setAction("launch" + System.currentTimeMillis());
                                            orientationIntent.putExtra("appWidgetIds", new int[]{this.id});
                                            orientationIntent.putExtra("launch_from", "widget");
                                            orientationIntent.putExtra(FlipboardWidget.widgetTypeExtra, sizeName);
                                            orientationIntent.putExtra(FlipboardWidget.widgetTapTypeExtra, "logo");
                                            orientationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                            orientationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            if (FlipboardApplication.instance.tabletMode) {
                                                // In tablet mode the launch opens at page 1.
                                                orientationIntent.putExtra("page", 1);
                                            }
                                            views.setOnClickPendingIntent(R.id.topBar, PendingIntent.getActivity(context, 0, orientationIntent, 0));

                                            // The hint shows while show_widget_logo_hint is unset
                                            // or true. With the config flag off, its visibility is
                                            // left as the layout sets it.
                                            if (FlipboardManager.instance.getConfig().WidgetLogoHintEnabled) {
                                                boolean showHint = false;
                                                if (FlipboardManager.instance.prefs.getBoolean("show_widget_logo_hint", true)) {
                                                    showHint = true;
                                                }
                                                views.setViewVisibility(R.id.topBarClickHint, showHint ? View.VISIBLE : View.GONE);
                                            }
                                        } else {
                                            // A handle exists but no bitmap could be produced:
                                            // show the failed-image header and the placeholder,
                                            // and clear lastRefreshTime.
                                            views.setImageViewResource(R.id.topBar, detailAuthorNamesSize == FlipboardWidget$FLWidgetSize.Small ? R.drawable.widget_header_small_image_failed
                                                    : detailAuthorNamesSize == FlipboardWidget$FLWidgetSize.Large ? R.drawable.widget_header_large_image_failed
                                                    : R.drawable.widget_header_medium_image_failed);
                                            views.setImageViewResource(R.id.articleImage, R.drawable.widget_article_placeholder);
                                            manager.lastRefreshTime = 0;
                                        }
                                    } else {
                                        // No image handle at all: show the no-image header and the
                                        // placeholder, and clear lastRefreshTime as well.
                                        views.setImageViewResource(R.id.topBar, detailAuthorNamesSize == FlipboardWidget$FLWidgetSize.Small ? R.drawable.widget_header_small_no_image
                                                : detailAuthorNamesSize == FlipboardWidget$FLWidgetSize.Large ? R.drawable.widget_header_large_no_image
                                                : R.drawable.widget_header_medium_no_image);
                                        views.setImageViewResource(R.id.articleImage, R.drawable.widget_article_placeholder);
                                        manager.lastRefreshTime = 0;
                                    }

                                    final BitmapManager$Handle authorImg = uiThreadAuthorImg;
                                    if (authorImg != null) {
                                        Bitmap authorBitmap;
                                        // Avatars larger than 4096 pixels in area are scaled so
                                        // the longer side becomes 64. Example: 200x100 gives scale
                                        // 3.125 and 64x32, while 100x40 (4000) is kept full size.
                                        if (authorImg.getWidth() * authorImg.getHeight() > 64 * 64) {
                                            float scale = (float) Math.max(authorImg.getWidth(), authorImg.getHeight()) / 64;
                                            int scaledWidth = (int) (authorImg.getWidth() / scale);
                                            int scaledHeight = (int) (authorImg.getHeight() / scale);
                                            authorBitmap = authorImg.getScaledBitmap(scaledWidth, scaledHeight, true);
                                        } else {
                                            authorBitmap = authorImg.getFullBitmap();
                                        }
                                        if (authorBitmap != null) {
                                            views.setImageViewBitmap(R.id.authorImage, authorBitmap);
                                        } else {
                                            views.setImageViewResource(R.id.authorImage, R.drawable.widget_author_placeholder);
                                        }
                                    } else {
                                        views.setImageViewResource(R.id.authorImage, R.drawable.widget_author_placeholder);
                                    }

                                    if (item.authorDisplayName != null) {
                                        StringBuilder authorString = new StringBuilder();
                                        authorString.append(item.authorDisplayName);
                                        if (item.sourceURL != null) {
                                            authorString.append(", ");
                                            String hostname = HttpUtil.getHost(item.sourceURL);
                                            if (hostname.startsWith("www.")) {
                                                hostname = hostname.substring(4);
                                            }
                                            authorString.append(hostname);
                                        }
                                        views.setTextViewText(R.id.author, authorString.toString());

                                        if (reference != null) {
                                            StringBuilder referenceAuthorAndTime = new StringBuilder();
                                            if (reference.authorDisplayName != null) {
                                                referenceAuthorAndTime.append(Format.format(context.getString(R.string.shared_by_format), reference.authorDisplayName));
                                            } else if (reference.authorUsername != null) {
                                                referenceAuthorAndTime.append(Format.format(context.getString(R.string.shared_by_format), reference.authorUsername));
                                            }

                                            if (referenceAuthorAndTime.length() > 0) {
                                                referenceAuthorAndTime.append(", ");
                                            }
                                            // dateCreated is multiplied by 1000L before
                                            // formatTime, which builds a Date from milliseconds.
                                            referenceAuthorAndTime.append(FlipboardWidget.formatTime(reference.dateCreated * 1000L));
                                            views.setTextViewText(R.id.updated, referenceAuthorAndTime.toString());
                                        } else {
                                            views.setTextViewText(R.id.updated, FlipboardWidget.formatTime(item.dateCreated * 1000L));
                                        }
                                    } else {
                                        // Without an author name, the referrer fills the updated
                                        // line. If the item title equals the referrer's text, the
                                        // title view is emptied and the title moves to the author
                                        // line, so it is not shown twice.
                                        if (reference != null) {
                                            StringBuilder referenceAuthorAndTime = new StringBuilder();
                                            if (reference.authorDisplayName != null) {
                                                referenceAuthorAndTime.append(reference.authorDisplayName);
                                            } else if (reference.authorUsername != null) {
                                                referenceAuthorAndTime.append(reference.authorUsername);
                                            }

                                            if (referenceAuthorAndTime.length() > 0) {
                                                referenceAuthorAndTime.append(", ");
                                            }
                                            referenceAuthorAndTime.append(FlipboardWidget.formatTime(reference.dateCreated * 1000L));
                                            views.setTextViewText(R.id.updated, referenceAuthorAndTime.toString());
                                            if (item.title != null && item.title.equals(reference.text)) {
                                                views.setTextViewText(R.id.articleTitle, "");
                                                views.setTextViewText(R.id.author, item.title);
                                            } else if (reference.text != null) {
                                                views.setTextViewText(R.id.author, reference.text);
                                            } else {
                                                views.setTextViewText(R.id.author, "");
                                            }
                                        } else {
                                            views.setTextViewText(R.id.author, "");
                                        }
                                    }

                                    // The main tap opens DetailActivity at this item in this
                                    // section. FLAG_CANCEL_CURRENT drops any older matching
                                    // pending intent first.
                                    Intent detailIntent = new Intent(context, DetailActivity.class);
                                    detailIntent.setAction("launch" + System.currentTimeMillis());
                                    detailIntent.putExtra("appWidgetIds", new int[]{this.id});
                                    detailIntent.putExtra("extra_opened_from_widget", true);
                                    detailIntent.putExtra("sid", section.tocSection.remoteid);
                                    detailIntent.putExtra("extra_current_item", item.id);
                                    detailIntent.putExtra(FlipboardWidget.widgetTypeExtra, sizeName);
                                    detailIntent.putExtra(FlipboardWidget.widgetTapTypeExtra, "main");
                                    views.setOnClickPendingIntent(R.id.widget_top_bar, PendingIntent.getActivity(context, 0, detailIntent, PendingIntent.FLAG_CANCEL_CURRENT));

                                    // The refresh button broadcasts to this provider class with a
                                    // timestamped update action. onReceive strips the suffix and
                                    // reads the string extra "true".
                                    Intent updateIntent = new Intent(context, this.widget.getClass());
                                    updateIntent.putExtra("appWidgetIds", new int[]{this.id});
                                    updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE + System.currentTimeMillis());
                                    updateIntent.putExtra("refresh", "true");
                                    views.setOnClickPendingIntent(R.id.refreshButton, PendingIntent.getBroadcast(context, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                                } finally {
                                    // Runs even when view building throws: FlipboardWidget$1 is
                                    // scheduled on the shared timer 10000 ms later with both
                                    // handles.
                                    FlipboardManager.instance.timer.schedule(new FlipboardWidget$1(this.widget, uiThreadImg, uiThreadAuthorImg), 10000L);
                                }
                            }

                            // Put the refresh button back before the full update.
                            if (this.refresh) {
                                views.setViewVisibility(R.id.refreshButton, View.VISIBLE);
                                views.setViewVisibility(R.id.refreshProgress, View.INVISIBLE);
                            }
                            // The full update replaces the earlier partial spinner update.
                            appWidgetManager.updateAppWidget(this.id, views);
                        }
                    }
                    // No item could be picked, or the layout failed: fall back to the launch
                    // layout, as in the empty-section case.
                    if (widgetItem == null) {
                        appWidgetManager.updateAppWidget(this.id, this.widget.buildLaunchViews(context, appWidgetManager, this.id));
                        manager.lastRefreshTime = 0;
                        manager.paused = !NetworkManager.instance.isUsable();
                    }
                }
            }
        } finally {
            // Runs on every path so the service can stop after its last job.
            this.service.postDone();
        }
    }
}
