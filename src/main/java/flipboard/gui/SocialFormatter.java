/*
 * Formatter whose names counter is shared across appendSocialText calls and restarts whenever it
 * sees an empty builder.
 */
package flipboard.gui;

import android.content.Context;

import flipboard.app.R;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;

import java.util.Set;

/**
 * Builds the short social lines of the app, e.g. the names of the people behind a cover's items.
 */
public class SocialFormatter {

    static final int MAX_NAMES = 3;

    final Context context;
    private int names;

    public SocialFormatter(Context context) {
        this.context = context;
    }

    /**
     * Appends the item's author to the list of names unless already seen; returns true once the
     * line holds enough names.
     */
    public boolean appendSocialText(FeedItem item, StringBuilder builder, Set<String> seen) {
        // A new, empty builder starts a new count, so one formatter can build several lines in
        // turn.
        if (builder.length() == 0) {
            names = 0;
        }
        String name = item.authorDisplayName;
        // Null, empty and already seen names are skipped; e.g. authors A, B, A, C give A, B, C and
        // return true on C.
        if (name != null && name.length() > 0 && seen.add(name)) {
            if (names > 0) {
                builder.append(", ");
            }
            builder.append(name);
            names++;
        }
        return names >= MAX_NAMES;
    }

    /**
     * Label of the like action of a service.
     */
    public static String getLikeLabel(Context context, ConfigService service) {
        // The same like_button string for every service.
        return context.getString(R.string.like_button);
    }
}
