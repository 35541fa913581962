package flipboard.model;

import flipboard.json.JsonSerializable;

/**
 * A revision of the user's synced data. unmodified is true while the client has not changed it.
 */
public class UserState$State extends JsonSerializable {
    public int revision;
    public boolean unmodified;
    public UserState$Data data;

    public UserState$State() {
    }

    public UserState$State(UserState$State other) {
        revision = other.revision;
        unmodified = other.unmodified;
        data = other.data != null ? new UserState$Data(other.data) : new UserState$Data();
    }
}
