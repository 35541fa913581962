/*
 * Stand-in for the app's API server ("Flap"), for tests and runs: account and user-state requests
 * (login, create, sign-in with a service token, profile, services, tokens, getState/putState, userInfo).
 */
package flap.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;

import flap.server.FlapServer.Req;
import flap.server.FlapState.User;

import static flap.server.FlapServer.fail;
import static flap.server.FlapServer.ok;

final class FlapAccounts {
    /** errorcode of a wrong username or password, or a service token no account has. */
    static final int BAD_CREDENTIALS = 1101;
    /** errorcode of a username, email or service account that is taken. */
    static final int TAKEN = 1102;
    /** errorcode when signing in would replace another account signed in on this device (no forgetCurrentAccount). */
    static final int SWITCH_ACCOUNT = 1103;
    /** errorcode of a missing parameter or a request that needs a signed-in account. */
    static final int MISSING = 1104;

    private final FlapState state;

    private FlapAccounts(FlapState state) {
        this.state = state;
    }

    static void register(FlapServer server) {
        FlapAccounts a = new FlapAccounts(server.state);
        server.route("/v1/flipboard/login", form(a::login));
        server.route("/v1/flipboard/create", form(a::create));
        server.route("/v1/flipboard/createWithSSO", form(r -> a.createWithService(r, r.q("serviceId"))));
        server.route("/v1/flipboard/createWithSSOWithToken", form(r -> a.createWithService(r, r.q("access_token"))));
        server.route("/v1/flipboard/loginWithToken", a::loginWithToken);
        server.route("/v1/flipboard/connectWithSSOWithToken", a::connectWithToken);
        server.route("/v1/users/xauthLogin", form(a::xauthLogin));
        server.route("/v1/flipboard/updateAccountProfile", form(a::updateProfile));
        server.route("/v1/flipboard/checkUsername", a::checkUsername);
        server.route("/v1/flipboard/removeService", a::removeService);
        server.route("/v1/flipboard/uploadImage", a::uploadAvatar);
        server.route("/v1/users/convertToken", a::convertToken);
        server.route("/v1/social/registerNotification", r -> a.notificationRegistration(r, true));
        server.route("/v1/social/unregisterNotification", r -> a.notificationRegistration(r, false));
        server.route("/v1/social/getState", a::getState);
        server.route("/v1/social/putState", a::putState);
        server.route("/v1/flipboard/userInfo", a::userInfo);
    }

    /** Account requests post their parameters, passwords among them, as a form; the URL's query is not read. */
    private static FlapServer.Handler form(FlapServer.Handler handler) {
        return r -> {
            r.query = r.form();
            return handler.handle(r);
        };
    }

    static ObjectNode error(int code, String message) {
        return fail(message).put("errorcode", code);
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private Object login(Req r) {
        String name = r.q("username");
        String password = r.q("password");
        if (empty(name) || empty(password)) {
            return error(MISSING, "Please enter your username and password.");
        }
        synchronized (state) {
            User u = state.userByName(name.trim());
            if (u == null || !u.password.equals(password)) {
                return error(BAD_CREDENTIALS, "The username or password you entered is incorrect.");
            }
            User current = state.user(r.uid());
            if (current != null && current != u && !"true".equals(r.q("forgetCurrentAccount"))
                    && (current.isRegistered() || current.revision > 0)) {
                return error(SWITCH_ACCOUNT, "Signing in as " + u.username + " will replace the account on this device.");
            }
            return state.userInfo(u);
        }
    }

    /** The caller's anonymous user becomes the account, keeping its uid and state; otherwise a new user. */
    private User userToRegister(Req r) {
        User current = state.user(r.uid());
        return current != null && !current.isRegistered() ? current : state.newUser();
    }

    /** The app sends email, password and realName; without a username one is made from the email. */
    private Object create(Req r) {
        String username = r.q("username");
        String email = r.q("email");
        String password = r.q("password");
        if (empty(email) || empty(password) || empty(username) && empty(r.q("realName"))) {
            return error(MISSING, "Please fill in your name, email and password.");
        }
        synchronized (state) {
            if (!empty(username) && state.userByName(username.trim()) != null || state.userByName(email.trim()) != null) {
                return error(TAKEN, "That username or email is already in use.");
            }
            User u = userToRegister(r);
            u.username = empty(username) ? freeUsername(email.trim().replaceAll("@.*|[^A-Za-z0-9_.]", "")) : username.trim();
            u.email = email.trim();
            u.password = password;
            u.realName = empty(r.q("realName")) ? u.username : r.q("realName");
            u.image = r.q("image");
            return state.userInfo(u);
        }
    }

    /** An account for a sign-in service token (or Facebook serviceId); the username is made from the service. */
    private Object createWithService(Req r, String token) {
        String service = r.q("service");
        if (empty(service) || empty(token)) {
            return error(MISSING, "Missing service sign-in.");
        }
        synchronized (state) {
            if (state.userForToken(service, token) != null) {
                return error(TAKEN, "An account already uses this " + service + " account.");
            }
            return state.userInfo(createForToken(r, service, token));
        }
    }

    private User createForToken(Req r, String service, String token) {
        User u = userToRegister(r);
        String username = freeUsername(service + "_" + Integer.toString(Math.abs(token.hashCode()) % 46656, 36));
        u.username = username;
        u.email = username + "@" + service + ".example";
        u.password = FlapServer.hex(token.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        u.realName = username;
        return state.connectService(u, service, token);
    }

    /** base, or base2, base3 ... when taken. */
    private String freeUsername(String base) {
        String username = base;
        for (int i = 2; state.userByName(username) != null; i++) {
            username = base + i;
        }
        return username;
    }

    private Object loginWithToken(Req r) {
        String service = r.q("service");
        String token = r.q("access_token");
        synchronized (state) {
            User u = empty(token) ? null : state.userForToken(service, token);
            if (u == null) {
                return error(BAD_CREDENTIALS, "No account is connected to this " + service + " account.");
            }
            return state.userInfo(u);
        }
    }

    /** Signs in the token's account; an unknown token is connected to the signed-in account, or gets a new one. */
    private Object connectWithToken(Req r) {
        String service = r.q("service");
        String token = r.q("access_token");
        if (empty(service) || empty(token)) {
            return error(MISSING, "Missing service sign-in.");
        }
        synchronized (state) {
            User u = state.userForToken(service, token);
            if (u == null) {
                User current = state.user(r.uid());
                u = current != null && current.isRegistered() ? state.connectService(current, service, token) : createForToken(r, service, token);
            }
            return state.userInfo(u);
        }
    }

    private Object xauthLogin(Req r) {
        String service = r.q("loginService");
        String username = r.q("username");
        synchronized (state) {
            User current = state.user(r.uid());
            if (current == null || empty(service) || empty(username) || empty(r.q("password"))) {
                return error(BAD_CREDENTIALS, "Could not sign in to " + service + ".");
            }
            state.connectService(current, service, service + ":" + username);
            return state.userInfo(current);
        }
    }

    private Object updateProfile(Req r) {
        synchronized (state) {
            User u = state.user(r.uid());
            if (u == null || !u.isRegistered()) {
                return error(MISSING, "You need to be signed in.");
            }
            String username = r.q("username");
            if (!empty(username) && !username.equalsIgnoreCase(u.username)) {
                if (state.userByName(username) != null) {
                    return error(TAKEN, "That username is already in use.");
                }
                u.username = username;
            }
            if (r.q("realName") != null) {
                u.realName = r.q("realName");
            }
            if (r.q("description") != null) {
                u.description = r.q("description");
            }
            if (r.q("image") != null) {
                u.image = r.q("image");
            }
            return state.userInfo(u);
        }
    }

    private Object checkUsername(Req r) {
        String username = r.q("username");
        if (empty(username) || !username.matches("[A-Za-z0-9_.]{1,30}")) {
            return fail("That username is not valid.");
        }
        return state.userByName(username) == null ? ok().put("username", username) : fail("That username is already in use.");
    }

    private Object removeService(Req r) {
        synchronized (state) {
            User u = state.user(r.uid());
            String service = r.q("service");
            if (u == null || empty(service)) {
                return fail("Unknown user or service.");
            }
            if (u.services.remove(service) == null && !("flipboard".equals(service) && u.isRegistered())) {
                return fail("You are not signed in to " + service + ".");
            }
            state.serviceTokens.entrySet().removeIf(e -> e.getKey().startsWith(service + "\n") && e.getValue().equals(u.uid));
            return ok();
        }
    }

    private Object uploadAvatar(Req r) {
        synchronized (state) {
            User u = state.user(r.uid());
            if (u == null || r.body.length == 0) {
                return fail("Nothing to upload.");
            }
            String key = state.nextId("avatar") + ".png";
            state.uploads.put(key, r.body);
            u.image = state.server.baseUrl() + "/v1/uploads/" + key;
            return ok().put("result", u.image);
        }
    }

    /** A hand-off token of accounts.json turned into the userid, udid and tuuid it stands for. */
    private Object convertToken(Req r) {
        String[] handoff = r.q("token") == null ? null : state.handoffTokens.get(r.q("token"));
        if (handoff == null) {
            return fail("Unknown token.");
        }
        return ok().put("userid", handoff[0]).put("udid", handoff[1]).put("tuuid", handoff[2]);
    }

    private Object notificationRegistration(Req r, boolean register) {
        synchronized (state) {
            User u = state.user(r.uid());
            if (u == null) {
                return fail("Unknown user.");
            }
            u.pushRegistrationId = register ? r.q("registrationId") : null;
            return ok();
        }
    }

    // ---- user state

    private Object getState(Req r) {
        synchronized (state) {
            User u = state.user(r.uid());
            if (u == null) {
                return fail("Unknown user.");
            }
            ObjectNode result = ok();
            if (u.revision > 0) {
                ObjectNode s = state.stateNode(u);
                s.put("unmodified", String.valueOf(u.revision).equals(r.q("revision")));
                result.put("revision", u.revision);
                result.set("state", s);
            }
            return result;
        }
    }

    /**
     * Body: deflated form "data=<JSON>", the JSON being the state's data object (tocSections, mutedAuthors, ...);
     * a whole state ({"data": ...}) or UserState ({"state": {"data": ...}}) is unwrapped. The revision the
     * client holds must be the server's, else the put is refused and the client reloads.
     */
    private Object putState(Req r) throws java.io.IOException {
        List<String> data = r.form().get("data");
        if (data == null || data.isEmpty()) {
            return fail("Missing data.");
        }
        JsonNode node = FlapServer.JSON.readTree(data.get(0));
        if (node.has("state")) {
            node = node.get("state");
        }
        if (node.has("data") && !node.has("tocSections")) {
            node = node.get("data");
        }
        synchronized (state) {
            User u = state.user(r.uid());
            if (u == null) {
                return fail("Unknown user.");
            }
            String revision = r.q("revision");
            if (revision != null && u.revision > 0 && Integer.parseInt(revision) != u.revision) {
                return fail("State revision " + revision + " is out of date.").put("revision", u.revision);
            }
            u.stateData = node;
            u.revision++;
            return ok().put("revision", u.revision);
        }
    }

    /** Retrofit userInfo/{uid}?states=user&revisions=N. */
    private Object userInfo(Req r) {
        User u = state.user(r.uid());
        return u == null ? fail("Unknown user.") : state.userInfo(u);
    }
}
