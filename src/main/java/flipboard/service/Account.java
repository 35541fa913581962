package flipboard.service;

import android.content.ContentValues;

import flipboard.json.JsonSerializationWrapper;
import flipboard.model.ConfigService;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.UserService;

import java.util.List;

/**
 * A service account linked to the user (Flipboard itself, or a partner service), stored as a row
 * of the "accounts" table. The server's description of the account is its UserService, reachable
 * as userService, profile and userInfo (one object).
 */
public class Account implements DatabaseRow, ContentDrawerListItem {
    /**
     * Stays 0 until the account is read back from a row. toContentValues leaves the id out, so an
     * insert gets a new one from the table.
     */
    public int databaseId;
    public final UserService userService;
    public final UserService profile;
    public final UserService userInfo;
    /** True for a read-later service account. */
    public final boolean readLater;

    public Account(UserService userService) {
        this(userService, false);
    }

    public Account(UserService userService, boolean readLater) {
        this.userService = userService;
        this.profile = userService;
        this.userInfo = userService;
        this.readLater = readLater;
    }

    /**
     * An account read back from its database row.
     */
    public Account(ContentValues values) {
        // readLater is true only for a stored 1; a missing or null value gives false. A missing id
        // gives 0.
        this(JsonSerializationWrapper.fromBytes(values.getAsByteArray("descriptor"), UserService.class),
                Integer.valueOf(1).equals(values.getAsInteger("readLater")));
        Integer id = values.getAsInteger("id");
        databaseId = id == null ? 0 : id;
    }

    public final ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("service", userService.service);
        values.put("serviceId", userService.userid);
        values.put("name", userService.name);
        values.put("readLater", readLater ? 1 : 0);
        // The row constructor reads only this descriptor back. The other columns repeat a few of
        // its fields.
        values.put("descriptor", JsonSerializationWrapper.toBytes(userService));
        return values;
    }

    public final String getService() {
        return userService.service;
    }

    /**
     * The account's display name, or its screen name when it has none.
     */
    public final String getName() {
        return userService.name != null ? userService.name : userService.screenname;
    }

    /**
     * Whether the service's content is behind a paywall: it is a subscription service of
     * services.json.
     */
    public static boolean hasPaywall(String service) {
        ConfigService config = FlipboardManager.instance.getConfigService(service);
        return config.fromServer && config.isSubscriptionService;
    }

    public final boolean hasSubscription() {
        // Any non-null subscription level counts, whatever its value. isSubscriber returns the
        // same answer.
        return userService.subscriptionLevel != null;
    }

    public final boolean isSubscriber() {
        return hasSubscription();
    }

    public final boolean isEntitled() {
        return userService.isEntitled;
    }

    /*
     * The account as a row of the content drawer (type 6), above the account's sections.
     */

    @Override
    public final int getItemType() {
        return 6;
    }

    @Override
    public final String getTitle() {
        return getName();
    }

    @Override
    public final String getDescription() {
        return userService.screenname;
    }

    @Override
    public final List<ContentDrawerListItem> getChildren() {
        // Returns null rather than an empty list: an account row has no children of its own.
        return null;
    }

    @Override
    public final boolean isDisabled() {
        return false;
    }

    @Override
    public final boolean canEdit() {
        return false;
    }

    @Override
    public final int getDatabaseId() {
        return databaseId;
    }

    @Override
    public final String getTableName() {
        return "accounts";
    }

    @Override
    public String toString() {
        return "Account[id=" + databaseId + ", service=" + getService() + ", userid=" + userService.userid + "]";
    }
}
