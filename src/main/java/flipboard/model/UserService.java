/*
 * Holds one linked service account parsed from JSON. Account stores it as its descriptor blob and
 * reads the name, screen name, subscription level and entitlement from it.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

/**
 * An account of the user on a service (flipboard, twitter, ...), as the server lists it.
 */
public class UserService extends JsonSerializable {
    public String service;
    public String userid;
    public String name;
    public String screenname;
    public String profileImageURL;
    public FeedSectionLink profileSection;
    public String subscriptionLevel;
    public boolean allowedToSubscribe;
    public boolean isEntitled;

    /**
     * The URL of the profile image, or null.
     */
    public String getProfileImage() {
        return profileImageURL;
    }
}
