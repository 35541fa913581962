/*
 * Keeps the time and item id of the latest tap in static fields. Each tap overwrites both, and
 * nothing here clears them.
 */
package flipboard.usage;

import flipboard.model.FeedItem;

/**
 * Remembers the last item tap that opens a detail view, so the article view can time how long the
 * article took to load after the tap.
 */
public class UsageTracker {
    public static long lastFlipmagArticleTap;
    public static String lastFlipmagArticleTapItemId;

    public static void onItemClickOpenDetailView(FeedItem item) {
        lastFlipmagArticleTap = System.currentTimeMillis();
        lastFlipmagArticleTapItemId = item.id;
    }
}
