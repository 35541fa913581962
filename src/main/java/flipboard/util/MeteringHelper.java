/*
 * The access level of a feed item is derived from the item's content service and the user's
 * account there, then handed to the article page as two JavaScript globals.
 */
package flipboard.util;

import android.content.Context;

import org.json.JSONObject;

import java.util.Locale;

import flipboard.model.FeedItem;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;

/**
 * Access to articles of subscription services (services.json's isSubscriptionService): what the
 * user's account of the item's service lets the user read.
 */
public class MeteringHelper {

    /**
     * NONE: the item is not behind a paywall. The others tell how far the user's account of the
     * service goes: none, signed in, subscribed, or entitled to the full content.
     */
    public enum AccessType {
        NONE, UNAUTHENTICATED, AUTHENTICATED, SUBSCRIBED, ENTITLED
    }

    public static AccessType getAccessType(Context context, FeedItem item) {
        String service = item.contentService;
        // Items without a content service count as outside a paywall.
        if (service == null || !Account.hasPaywall(service)) {
            return AccessType.NONE;
        }
        Account account = FlipboardManager.instance.user.getAccount(service);
        if (account == null) {
            return AccessType.UNAUTHENTICATED;
        }
        // Entitlement is checked before subscription, so an account that is both reports ENTITLED.
        if (account.isEntitled()) {
            return AccessType.ENTITLED;
        }
        return account.isSubscriber() ? AccessType.SUBSCRIBED : AccessType.AUTHENTICATED;
    }

    /**
     * The script that tells an article page of a subscription service the user's access; null for
     * an item not behind a paywall.
     */
    public static String getMeteringJavascript(Context context, FeedItem item) {
        AccessType accessType = getAccessType(context, item);
        if (accessType == AccessType.NONE) {
            return null;
        }
        // JSONObject.quote adds quotes and escapes, so both values are valid script strings; e.g.
        // service "paper" with SUBSCRIBED sets the access type to "subscribed".
        return Format.format("window.flipboardMeteringService = %s;window.flipboardMeteringAccessType = %s;",
                JSONObject.quote(item.contentService), JSONObject.quote(accessType.name().toLowerCase(Locale.US)));
    }
}
