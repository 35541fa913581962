package flipboard.model;

import flipboard.service.FlipboardManager;

import java.util.List;

public class FeedSection extends HasCommentaryItem {
    public boolean _private;
    public Author author;
    public String authorDescription;
    public String authorDisplayName;
    public Image authorImage;
    public String authorUsername;
    public Image brick;
    public boolean canShare;
    public String ecommerceCheckoutURL;
    public boolean enumerated;
    public Image image;
    public boolean magazineCanChangeVisibility;
    public String magazineVisibility;
    public String noContentDisplayStyle;
    public String remoteid;
    public String remoteidToShare;
    public String socialId;
    public boolean shouldWaitForSidebar;
    public boolean showLogotypeImage;
    public String userid;
    public String unreadRemoteid;
    public String magazineTarget;
    public String campaignTarget;
    public String partnerId;
    public String type;
    public String feedType;
    public String description;
    public String service;
    public Image tileImage;
    public String title;
    public List<String> urls;
    public Image coverImage;
    public List<FeedItem> items;

    public String getImage() {
        return this.image != null ? this.image.getImage() : null;
    }

    @Override
    public void setActivity(CommentaryResult$Item item, long expires) {
        if(item != null) {
            FlipboardManager.instance.post(new FeedSection$ActivityUpdater(this, expires, item));
        }

    }

    @Override
    public void setCommentary(CommentaryResult$Item item) {
        if(item != null) {
            FlipboardManager.instance.post(new FeedSection$CommentaryUpdater(this, item));
        }

    }

    /**
     * An activityExpires of 0 means the activity is always due for fetching.
     */
    public boolean shouldFetchActivity(long now) {
        return this.activityExpires <= now;
    }
}
