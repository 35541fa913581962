/*
 * Holds an invitation's token, target magazine and title. Because toString gives the JSON form,
 * concatenating or logging an invite prints its JSON.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;
import flipboard.json.JsonSerializationWrapper;

/**
 * An invitation to contribute to a magazine, sent in a section's meta item.
 */
public class Invite extends JsonSerializable {
    public String inviteToken;
    public String magazineTarget;
    public String title;

    /**
     * The invite as JSON, the form it is passed on in intents.
     */
    @Override
    public String toString() {
        return JsonSerializationWrapper.toJsonString(this);
    }
}
