package flipboard.model;

import flipboard.json.JsonSerializable;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

public class FeedSectionLink extends JsonSerializable {
    public boolean _private;
    public String description;
    public String feedType;
    public Image image;
    public String imageURL;
    public boolean isFollowingAuthor;
    public String linkType;
    public String referringText;
    public String service;
    public boolean showFollowAction;
    public String sourceURL;
    public String subhead;
    public String type;
    public String userID;
    public String username;
    public String remoteid;
    public String title;
    public transient boolean bold;
    public transient int linkColor;

    public FeedSectionLink() {
    }

    /**
     * Requires a non-null section and section.tocSection.
     */
    public FeedSectionLink(Section section, String linkType) {
        this.remoteid = section.tocSection.remoteid;
        this.title = section.getDisplayTitle();
        this.setImage(section.tocSection.getImage());
        this._private = section.tocSection._private;
        this.isFollowingAuthor = section.isFollowed();
        this.userID = section.tocSection.userid;
        this.description = section.tocSection.description != null?section.tocSection.description:null;
        this.type = linkType;
        this.service = section.tocSection.service;
    }

    public FeedSectionLink(FeedItem item) {
        this.remoteid = item.remoteid;
        this.title = item.getTitle();
        if(item.getImage() != null) {
            this.setImage(item.getImage().getImage());
        }

        this._private = item._private;
        // Following state comes from the stored section with the same remoteid. If none is found,
        // it stays false.
        Section sidebarSection = FlipboardManager.instance.user.findSection(this.remoteid);
        if(sidebarSection != null) {
            this.isFollowingAuthor = sidebarSection.isFollowed();
        }

        this.userID = item.userid;
        this.description = item.getDescription();
        this.type = item.feedType;
        this.service = item.getService();
    }

    /**
     * A shallow copy: image is shared with the original, and the transient bold and linkColor are
     * not copied.
     */
    public FeedSectionLink copy() {
        FeedSectionLink f = new FeedSectionLink();
        f.type = this.type;
        f.service = this.service;
        f.remoteid = this.remoteid;
        f.title = this.title;
        f.referringText = this.referringText;
        f.imageURL = this.imageURL;
        f.sourceURL = this.sourceURL;
        f.linkType = this.linkType;
        f._private = this._private;
        f.username = this.username;
        f.userID = this.userID;
        f.image = this.image;
        f.description = this.description;
        f.isFollowingAuthor = this.isFollowingAuthor;
        return f;
    }

    /**
     * True only when this link has an id and it differs from the given one, meaning the link does
     * not point back to the section already shown.
     */
    public boolean canShowSection(String remoteid) {
        return this.remoteid != null && !this.remoteid.equals(remoteid);
    }

    public boolean isMagazine() {
        return this.type != null && this.type.equals("magazine");
    }

    public boolean isProfile() {
        return this.type != null && this.type.equals("profile");
    }

    public boolean isTopic() {
        return this.type != null && this.type.equals("topic");
    }

    /**
     * Writes only mediumURL, creating the Image if it is missing.
     */
    public void setImage(String url) {
        if(this.image == null) {
            this.image = new Image();
        }

        this.image.mediumURL = url;
    }

    /**
     * An explicit imageURL takes priority over the image object.
     */
    public String getImage() {
        return this.imageURL != null?this.imageURL:(this.image != null?this.image.getImage():null);
    }

    /**
     * Compares type and remoteid, ignoring case. A link with a null type or remoteid is never
     * equal to anything but itself. hashCode is not overridden to match.
     */
    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(!(o instanceof FeedSectionLink)) {
            return false;
        } else {
            FeedSectionLink other = (FeedSectionLink)o;
            if(this.type != null && this.remoteid != null) {
                if(!this.type.equalsIgnoreCase(other.type)) {
                    return false;
                } else {
                    return this.remoteid.equalsIgnoreCase(other.remoteid);
                }
            } else {
                return false;
            }
        }
    }
}
