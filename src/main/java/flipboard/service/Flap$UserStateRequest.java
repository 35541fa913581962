/*
 * Ties the generic state request to the state named "user" and to the UserState model. request
 * reads the state, and send writes the state's data as JSON together with its revision.
 * parseResult turns the server's reply stream into a UserState.
 */
package flipboard.service;

import flipboard.json.JsonSerializationWrapper;
import flipboard.model.UserState;

import java.io.InputStream;

/**
 * Gets the user's synced state from the server, or puts a new one.
 */
class Flap$UserStateRequest extends Flap$StateRequest<UserState> {

    Flap$UserStateRequest(Flap flap, User user) {
        super(flap, user);
    }

    /**
     * -1 asks for the full state; otherwise the server answers relative to the given revision.
     */
    public final Flap$StateRequest<UserState> request(int revision, Flap$TypedResultObserver<UserState> observer) {
        // The state name "user" selects which stored state the server works on.
        return request("user", revision, observer);
    }

    public final Flap$StateRequest<UserState> send(UserState state, Flap$TypedResultObserver<UserState> observer) {
        // Only state.state.data is serialized; the revision comes from the UserState itself.
        return request("user", JsonSerializationWrapper.toJsonString(state.state.data), state.getRevision(), observer);
    }

    @Override
    protected final UserState parseResult(InputStream stream) {
        return JsonSerializationWrapper.fromStream(stream, UserState.class);
    }
}
