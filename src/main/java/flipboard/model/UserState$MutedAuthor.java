package flipboard.model;

import flipboard.json.JsonSerializable;

/**
 * An author whose items are hidden. JSON elements this class has no field for are kept in _more.
 */
public class UserState$MutedAuthor extends JsonSerializable {
    public String serviceName;
    public String authorID;
    public String authorUsername;
    public String authorDisplayName;
    public transient FLObject _more = new FLObject();

    public UserState$MutedAuthor() {
    }

    public UserState$MutedAuthor(UserState$MutedAuthor other) {
        serviceName = other.serviceName;
        authorID = other.authorID;
        authorUsername = other.authorUsername;
        authorDisplayName = other.authorDisplayName;
        _more = new FLObject(other._more);
    }

    /**
     * Same author when on the same service and the ids match, or, where an id is missing, the
     * usernames match.
     */
    public boolean isSameAuthor(UserState$MutedAuthor other) {
        if (other == null || !equal(serviceName, other.serviceName)) {
            return false;
        }
        // Ids win when both sides have one: ids "1" and "2" differ even if the usernames match. If
        // either id is null, equal non-null usernames decide, and two null usernames never match.
        if (authorID != null && other.authorID != null) {
            return authorID.equals(other.authorID);
        }
        return authorUsername != null && authorUsername.equals(other.authorUsername);
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
