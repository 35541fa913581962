/*
 * Plain JSON holder with a single field for the user state's revision.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

/**
 * The server's revision of each kind of user state; only the "user" state is synced.
 */
public class UserInfo$StateRevisions extends JsonSerializable {
    public String user;
}
