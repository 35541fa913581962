/*
 * Maps each kind of follow list to its server path.
 */
package flipboard.service;

/**
 * A list of people to follow, with the endpoint that serves it.
 */
public enum Flap$FollowListType {
    SUGGESTED_FOLLOWERS_FROM_EMAIL("/v1/social/suggestedFollowersFromEmail");

    /**
     * A path on the Flap server, starting with /v1.
     */
    public final String endpoint;

    Flap$FollowListType(String endpoint) {
        this.endpoint = endpoint;
    }
}
