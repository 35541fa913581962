/*
 * Builds a notification message model from an Intent's string extras and works out the title to
 * show for it. The Intent constructor copies the text extras into public fields, parses the two
 * numeric ones and deserializes the optional JSON "group" extra. getTitle asks isOfKnownType
 * whether group.type is "followedYou" or "sharedWithYou". If so, it formats a localized string
 * with the group's actor name; otherwise it returns the raw "alert" text.
 */
package flipboard.model;

import android.content.Context;
import android.content.Intent;

import flipboard.app.R;
import flipboard.json.JsonSerializationWrapper;
import flipboard.util.Log;

import java.util.Arrays;
import java.util.List;

public class GCMMessage {

    private GCMMessage() {
    }

    public GCMMessage(Intent intent) {
        this.uid = intent.getStringExtra("uid");
        this.message = intent.getStringExtra("alert");
        this.actionURL = intent.getStringExtra("actionURL");
        this.ignoreUid = intent.getStringExtra("ignoreUid");
        this.smallImage = intent.getStringExtra("smallImage");
        this.largeImage = intent.getStringExtra("largeImage");
        // A missing or non-numeric "dateSent" extra, including null, makes Long.parseLong throw
        // NumberFormatException, so the value stays 0 and the exception is only logged.
        long dateSent = 0;
        try {
            dateSent = Long.parseLong(intent.getStringExtra("dateSent"));
        } catch (NumberFormatException e) {
            Log.main.logException(e);
        }
        this.dateSent = dateSent;
        this.usageEventType = intent.getStringExtra("usage_event_type");
        this.flabCellId = intent.getStringExtra("flab_cell_id");
        this.flabExperimentId = intent.getStringExtra("flab_experiment_id");
        // Same fallback as dateSent: an absent or malformed "expireAt" extra leaves expireAt at 0.
        long timeToLive = 0;
        try {
            timeToLive = Long.parseLong(intent.getStringExtra("expireAt"));
        } catch (NumberFormatException e) {
            Log.main.logException(e);
        }
        this.expireAt = timeToLive;

        // Without a "group" extra an empty group is created, so group is non-null after this
        // constructor and isOfKnownType can read group.type.
        String groupJson = intent.getStringExtra("group");
        if (groupJson != null) {
            this.group = JsonSerializationWrapper.fromJson(groupJson, GCMMessage$Group.class);
        } else {
            this.group = new GCMMessage$Group();
        }
    }

    public long expireAt;
    public String flabCellId;
    public String flabExperimentId;
    public GCMMessage$Group group;
    public String ignoreUid;
    public String uid;
    public String largeImage;
    public long dateSent;
    public String message;
    public String smallImage;
    public String actionURL;
    public String usageEventType;

    public String getTitle(Context context) {
        // The known-type check also keeps a null group.type away from the string switch, which
        // would throw on null.
        if (isOfKnownType()) {
            switch(group.type) {
                case "sharedWithYou":
                    return context.getString(R.string.notification_noun_activity, group.actor.name);
                case "followedYou":
                    return context.getString(R.string.notification_noun_follow, group.actor.name);
            }
        }

        return message;
    }

    public boolean isOfKnownType() {
        List<String> keys = Arrays.asList("followedYou", "sharedWithYou");
        // contains compares with equals, so a null type simply yields false.
        return keys.contains(group.type);
    }
}
