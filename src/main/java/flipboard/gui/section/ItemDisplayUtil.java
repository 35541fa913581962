/*
 * Static helpers that turn a feed item into display text, each falling back to a second field when
 * the first is missing. getSubtitle builds on getExcerptSource, which builds on getSourceName, and
 * getTimeAgo supplies the time half. Every text helper returns null for a null item.
 * createGradientDrawable is independent of items.
 */
package flipboard.gui.section;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.format.DateUtils;

import flipboard.model.FeedItem;

/**
 * The texts an item view shows for a feed item: title, source, author, time and description.
 */
public class ItemDisplayUtil {

    /**
     * The item's title, or for items without one (status updates), its text.
     */
    public static String getDisplayTitle(FeedItem item) {
        if (item == null) {
            return null;
        }
        String title = item.getStrippedTitle();
        // An empty title counts as missing, the same as null, so the plain text is tried.
        if (title == null || title.length() == 0) {
            title = item.getPlainText();
        }
        // Empty text is mapped to null, so callers need only a null check.
        return title != null && title.length() > 0 ? title : null;
    }

    /**
     * The name of where the item comes from: the host of its source URL without "www.", or else
     * its service.
     */
    public static String getSourceName(FeedItem item) {
        if (item == null) {
            return null;
        }
        if (item.sourceURL != null) {
            // getHost is null for a URL with no host part, such as a relative one, which falls
            // through to the service.
            String host = Uri.parse(item.sourceURL).getHost();
            if (host != null && host.length() > 0) {
                return host.startsWith("www.") ? host.substring(4) : host;
            }
        }
        // This may itself be null, and then the item has no source name.
        return item.service;
    }

    /**
     * Who the excerpt is by: the author's name, or else the source.
     */
    public static String getExcerptSource(FeedItem item) {
        if (item == null) {
            return null;
        }
        return item.authorDisplayName != null ? item.authorDisplayName : getSourceName(item);
    }

    /**
     * "source • time ago", leaving out the parts the item lacks.
     */
    public static String getSubtitle(FeedItem item) {
        if (item == null) {
            return null;
        }
        String source = getExcerptSource(item);
        CharSequence time = getTimeAgo(item);
        if (source != null && time != null) {
            return source + " \u2022 " + time;
        }
        // With only one part present, that part is returned alone and the bullet separator is left
        // out; with neither, the result is null.
        return source != null ? source : time != null ? time.toString() : null;
    }

    public static CharSequence getTimeAgo(FeedItem item) {
        // dateCreated is in seconds, and zero or a negative value is taken as unset.
        if (item == null || item.dateCreated <= 0) {
            return null;
        }
        // The seconds are multiplied by 1000 with a long factor to get milliseconds, so large
        // values do not overflow int arithmetic.
        return DateUtils.getRelativeTimeSpanString(item.dateCreated * 1000L, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
    }

    /**
     * The text describing the item: its excerpt, or else its plain text.
     */
    public static String getItemDescription(FeedItem item) {
        if (item == null) {
            return null;
        }
        String text = item.getStrippedExcerptText();
        if (text == null || text.length() == 0) {
            text = item.getPlainText();
        }
        // Unlike getDisplayTitle, an empty result is not mapped to null here.
        return text;
    }

    /**
     * A top-to-bottom gradient from the color to transparent, laid behind text over images.
     */
    public static Drawable createGradientDrawable(int color) {
        // The end color keeps the same red, green and blue with alpha 0, so the fade changes only
        // opacity and does not darken toward black.
        int transparent = Color.argb(0, Color.red(color), Color.green(color), Color.blue(color));
        // BOTTOM_TOP puts the first color at the bottom edge, so the solid color sits at the
        // bottom and fades to transparent at the top.
        return new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{color, transparent});
    }
}
