/*
 * Carries a followed section's fields. The image is held as an Image object but read and set as a
 * URL string through getImage and setImage.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

/**
 * A followed section as stored in the user's state and the sections table. JSON elements this
 * class has no field for are kept in _more (also named json), so that they are written back
 * unchanged.
 */
public class TocSection extends JsonSerializable {
    public String remoteid;
    public String unreadRemoteid;
    public String service;
    public String title;
    public String sectionTitle;
    public String description;
    public String icon;
    public Image image;
    public Image brick;
    public String feedType;
    public String userid;
    public String authorDisplayName;
    public String magazineTarget;
    public String magazineVisibility;
    public String prominenceOverrideType;
    public boolean _private;
    public boolean showLogotypeImage;
    public boolean enumerated;
    public boolean isFollowingAuthor;
    public boolean shouldWaitForSidebar;
    public boolean isLibrarySection;
    /**
     * When the section last finished loading (ms).
     */
    public long lastUpdated;
    /**
     * The JSON elements not bound to a field, by name; JsonSerializationWrapper fills it when
     * reading and writes it back. json is the same map.
     */
    public transient FLObject _more = new FLObject();
    /**
     * json is bound to the same object as _more when the section is created; assigning a new
     * object to either field later does not update the other.
     */
    public transient FLObject json = _more;

    /**
     * The URL of the section's image, or null.
     */
    public String getImage() {
        // Gives null when no image is set.
        return image != null ? image.getImage() : null;
    }

    public void setImage(String url) {
        // A null URL clears the image. Any other URL replaces the whole Image with a new one that
        // holds only mediumURL, so other sizes of the old image are dropped.
        if (url == null) {
            image = null;
        } else {
            image = new Image();
            image.mediumURL = url;
        }
    }
}
