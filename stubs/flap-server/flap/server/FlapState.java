/*
 * Stand-in for the app's API server ("Flap"), for tests and runs: the server's in-memory state (users,
 * passwords, user-state revisions, magazines, flips, likes, comments, notifications, tokens) and the
 * content read from data/content.json and data/accounts.json. Methods are synchronized on this object.
 */
package flap.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static flap.server.FlapServer.JSON;
import static flap.server.FlapServer.array;
import static flap.server.FlapServer.obj;

public final class FlapState {
    public static final String COVER_STORIES = "auth/flipboard/coverstories";
    public static final String NOTIFICATIONS = "auth/flipboard/curator%2Fnotifications";
    public static final String SHARED_WITH_YOU = "auth/flipboard/curator/magazine/sharedwithyou";
    static final String MAGAZINE_PREFIX = "flipboard/magazine%2F";
    static final String PROFILE_PREFIX = "flipboard/user%2F";

    /** An account (username set) or an anonymous user the server gave a uid to. */
    public static final class User {
        public final String uid;
        public String username;
        public String email;
        public String password;
        public String realName;
        public String description;
        public String image;
        public int revision;
        public JsonNode stateData;
        public String pushRegistrationId;
        final Map<String, ObjectNode> services = new LinkedHashMap<>();
        final Set<String> following = new LinkedHashSet<>();
        final Set<String> read = new HashSet<>();
        final List<ObjectNode> notifications = new ArrayList<>();
        final List<String> magazineOrder = new ArrayList<>();
        final List<ObjectNode> saved = new ArrayList<>();
        ObjectNode experiments = obj();

        User(String uid) {
            this.uid = uid;
        }

        public boolean isRegistered() {
            return username != null;
        }

        public Set<String> following() {
            return Collections.unmodifiableSet(following);
        }

        public List<String> magazines() {
            return Collections.unmodifiableList(magazineOrder);
        }

        public List<ObjectNode> saved() {
            return Collections.unmodifiableList(saved);
        }

        public List<String> serviceNames() {
            return new ArrayList<>(services.keySet());
        }

        String displayName() {
            return realName != null ? realName : username != null ? username : "Reader " + uid;
        }
    }

    /** A magazine; its items are flips, each remembering who flipped it. */
    public static final class Magazine {
        public final String target;
        public final String owner;
        public String title;
        public String description;
        public String visibility;
        public String category;
        public String coverItemId;
        public String imageURL;
        public String link;
        final long created;
        long lastPosted;
        final Set<String> contributors = new LinkedHashSet<>();
        final List<ObjectNode> items = new ArrayList<>();
        final Map<String, String> flippedBy = new HashMap<>();

        Magazine(String target, String owner, long created) {
            this.target = target;
            this.owner = owner;
            this.created = created;
        }

        public String remoteid() {
            return MAGAZINE_PREFIX + target;
        }

        public Set<String> contributors() {
            return Collections.unmodifiableSet(contributors);
        }

        public List<ObjectNode> items() {
            return Collections.unmodifiableList(items);
        }
    }

    final FlapServer server;
    final Map<String, ObjectNode> sections = new LinkedHashMap<>();
    final Map<String, List<ObjectNode>> sectionItems = new HashMap<>();
    final Map<String, ObjectNode> items = new HashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Magazine> magazines = new LinkedHashMap<>();
    final Map<String, Set<String>> likes = new HashMap<>();
    final Map<String, List<ObjectNode>> comments = new HashMap<>();
    final Map<String, Integer> shares = new HashMap<>();
    final Map<String, String> serviceTokens = new HashMap<>();
    final Map<String, String[]> handoffTokens = new HashMap<>();
    final Map<String, String> shortUrls = new LinkedHashMap<>();
    final Map<String, String> invites = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final List<ObjectNode> flags = new ArrayList<>();
    private int nextUid = 5001;
    private final Map<String, Integer> counters = new HashMap<>();

    FlapState(FlapServer server) throws IOException {
        this.server = server;
        for (JsonNode s : server.readData("content.json").path("sections")) {
            ObjectNode meta = ((ObjectNode) s).deepCopy();
            String remoteid = meta.path("remoteid").asText();
            List<ObjectNode> list = new ArrayList<>();
            for (JsonNode item : meta.path("items")) {
                ObjectNode full = expandItem((ObjectNode) item.deepCopy());
                if (meta.path("feedType").asText().equals("topic")) {
                    full.set("sectionLinks", array().add(obj().put("type", "topic").put("feedType", "topic")
                            .put("title", meta.path("title").asText()).put("remoteid", remoteid)));
                }
                items.put(full.path("id").asText(), full);
                list.add(full);
            }
            meta.remove("items");
            if (meta.has("img")) {
                meta.set("image", image(meta.remove("img").asText(), 480, 320));
            }
            meta.put("service", meta.path("service").asText("flipboard"));
            sections.put(remoteid, meta);
            sectionItems.put(remoteid, list);
        }
        for (ObjectNode meta : sections.values()) {
            for (JsonNode ref : meta.path("itemRefs")) {
                sectionItems.get(meta.path("remoteid").asText()).add(items.get(ref.asText()));
            }
            meta.remove("itemRefs");
        }
        JsonNode accounts = server.readData("accounts.json");
        for (JsonNode a : accounts.path("accounts")) {
            User u = new User(a.path("uid").asText());
            u.username = a.path("username").asText();
            u.email = a.path("email").asText();
            u.password = a.path("password").asText();
            u.realName = a.path("realName").asText(null);
            u.description = a.path("description").asText(null);
            if (a.has("state")) {
                u.stateData = a.get("state");
                u.revision = 1;
            }
            if (a.has("experiments")) {
                u.experiments = (ObjectNode) a.get("experiments");
            }
            users.put(u.uid, u);
            for (JsonNode t : a.path("serviceTokens")) {
                connectService(u, t.path("service").asText(), t.path("token").asText());
            }
        }
        for (JsonNode a : accounts.path("accounts")) {
            User u = users.get(a.path("uid").asText());
            for (JsonNode f : a.path("following")) {
                u.following.add(f.asText());
                notify(f.asText(), u, "follow", u.displayName() + " is now following you");
            }
        }
        for (JsonNode a : accounts.path("accounts")) {
            User u = users.get(a.path("uid").asText());
            for (JsonNode m : a.path("magazines")) {
                Magazine mag = createMagazine(u, m.path("title").asText(), m.path("description").asText(null),
                        m.path("visibility").asText("public"), m.path("category").asText(null), null, m.path("target").asText());
                for (JsonNode c : m.path("contributors")) {
                    mag.contributors.add(c.asText());
                }
                for (JsonNode ref : m.path("items")) {
                    ObjectNode item = items.get(ref.asText());
                    flip(u, mag, item, null, item.path("dateCreated").asLong() + 3600);
                }
            }
        }
        for (JsonNode t : accounts.path("handoffTokens")) {
            handoffTokens.put(t.path("token").asText(), new String[]{t.path("uid").asText(), t.path("udid").asText(), t.path("tuuid").asText()});
        }
    }

    // ---- read access for tests

    public synchronized User user(String uid) {
        return users.get(uid);
    }

    public synchronized User userByName(String usernameOrEmail) {
        for (User u : users.values()) {
            if (u.isRegistered() && (usernameOrEmail.equalsIgnoreCase(u.username) || usernameOrEmail.equalsIgnoreCase(u.email))) {
                return u;
            }
        }
        return null;
    }

    public synchronized Magazine magazine(String targetOrRemoteid) {
        return findMagazine(targetOrRemoteid);
    }

    public synchronized Set<String> likes(String oid) {
        Set<String> set = likes.get(oid);
        return set == null ? Collections.<String>emptySet() : new HashSet<>(set);
    }

    public synchronized List<ObjectNode> comments(String oid) {
        List<ObjectNode> list = comments.get(oid);
        return list == null ? Collections.<ObjectNode>emptyList() : new ArrayList<>(list);
    }

    public synchronized int shares(String oid) {
        return shares.getOrDefault(oid, 0);
    }

    public synchronized List<ObjectNode> flags() {
        return new ArrayList<>(flags);
    }

    public synchronized List<String> sectionIds() {
        return new ArrayList<>(sections.keySet());
    }

    // ---- users

    synchronized User newUser() {
        User u = new User(String.valueOf(nextUid++));
        users.put(u.uid, u);
        return u;
    }

    /**
     * The user a request comes from. An unknown uid gets a user only when assign is set (a feed update
     * hands out uids); otherwise it is a passing, unstored user with nothing in it.
     */
    synchronized User caller(String uid, boolean assign) {
        User u = users.get(uid);
        if (u == null) {
            boolean numbered = uid.matches("\\d+") && !uid.equals("0");
            u = assign && !numbered ? newUser() : new User(numbered ? uid : "0");
            if (assign && numbered) {
                users.put(uid, u);
            }
        }
        return u;
    }

    synchronized User connectService(User u, String service, String token) {
        ObjectNode s = obj().put("service", service).put("userid", service + "-" + Integer.toHexString(token.hashCode()))
                .put("name", u.displayName()).put("screenname", u.username);
        u.services.put(service, s);
        if (token != null) {
            serviceTokens.put(service + "\n" + token, u.uid);
        }
        return u;
    }

    synchronized User userForToken(String service, String token) {
        String uid = serviceTokens.get(service + "\n" + token);
        return uid == null ? null : users.get(uid);
    }

    /** Ids count per kind: mag-1, flip-7, comment-2, ... */
    synchronized String nextId(String prefix) {
        return prefix + "-" + counters.merge(prefix, 1, Integer::sum);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ---- JSON forms the client reads

    ObjectNode image(String key, int w, int h) {
        String base = server.baseUrl() + "/v1/images/" + key + ".png";
        return obj().put("smallURL", base + "?w=" + w / 4 + "&h=" + h / 4)
                .put("mediumURL", base + "?w=" + w / 2 + "&h=" + h / 2)
                .put("largeURL", base + "?w=" + w + "&h=" + h)
                .put("original_width", w).put("original_height", h);
    }

    String avatarUrl(String name) {
        return server.baseUrl() + "/v1/images/avatar-" + name + ".png?w=96&h=96";
    }

    /** Fills in the fields a data item leaves out: type, service, social id, images. */
    ObjectNode expandItem(ObjectNode item) {
        if (!item.has("type")) {
            item.put("type", "post");
        }
        item.put("service", item.path("service").asText("flipboard"));
        item.put("flipboardSocialId", item.path("id").asText());
        if (item.has("img")) {
            item.set("image", image(item.remove("img").asText(), 960, 640));
        }
        if (!item.has("authorImage") && item.has("authorUsername")) {
            item.set("authorImage", obj().put("smallURL", avatarUrl(item.path("authorUsername").asText()))
                    .put("mediumURL", avatarUrl(item.path("authorUsername").asText()))
                    .put("original_width", 96).put("original_height", 96));
        }
        item.put("canLike", true).put("canReply", true).put("canShare", true);
        return item;
    }

    /** The "flipboard" entry of myServices for a registered user. */
    ObjectNode flipboardService(User u) {
        ObjectNode profile = obj().put("remoteid", PROFILE_PREFIX + u.uid).put("title", u.displayName())
                .put("service", "flipboard").put("type", "profile").put("feedType", "profile").put("userID", u.uid)
                .put("username", u.username).put("imageURL", avatarUrl(u.username));
        return obj().put("service", "flipboard").put("userid", u.uid).put("name", u.displayName())
                .put("screenname", u.username).put("email", u.email).put("description", u.description)
                .put("profileImageURL", u.image != null ? u.image : avatarUrl(u.username))
                .set("profileSection", profile);
    }

    ObjectNode stateNode(User u) {
        ObjectNode s = obj().put("type", "user").put("revision", u.revision);
        s.set("data", u.stateData);
        return s;
    }

    /** The account answer (UserInfo): success, userid, profile fields, services, magazines, state. */
    synchronized ObjectNode userInfo(User u) {
        ObjectNode info = FlapServer.ok().put("userid", Long.parseLong(u.uid)).put("username", u.username)
                .put("name", u.displayName()).put("realName", u.realName).put("email", u.email)
                .put("description", u.description).put("profileImageURL", u.username == null ? null : u.image != null ? u.image : avatarUrl(u.username));
        ArrayNode services = array();
        if (u.isRegistered()) {
            services.add(flipboardService(u));
        }
        for (ObjectNode s : u.services.values()) {
            services.add(s);
        }
        info.set("myServices", services);
        info.set("myReadLaterServices", array());
        info.set("magazines", magazineList(u.uid, false));
        ArrayNode states = array();
        if (u.revision > 0) {
            states.add(stateNode(u));
        }
        info.set("states", states);
        info.put("hasToc", u.stateData != null && u.stateData.path("tocSections").size() > 0);
        info.put("allowedToSubscribe", false);
        info.set("experiments", u.experiments);
        return info;
    }

    ObjectNode magazineNode(Magazine m) {
        User owner = users.get(m.owner);
        ObjectNode node = obj().put("remoteid", m.remoteid()).put("magazineTarget", m.target).put("service", "flipboard")
                .put("feedType", "magazine").put("title", m.title).put("sectionTitle", m.title).put("description", m.description)
                .put("magazineVisibility", m.visibility).put("magazineCategory", m.category).put("magazineCanChangeVisibility", true)
                .put("magazineIsDefault", false).put("magazineDateCreated", m.created).put("magazineDateLastPosted", m.lastPosted)
                .put("magazineCoverItemId", m.coverItemId).put("authorDisplayName", owner.displayName())
                .put("userid", m.owner);
        node.set("author", obj().put("userid", m.owner).put("name", owner.displayName()));
        String cover = m.imageURL;
        if (cover == null) {
            ObjectNode coverItem = m.items.isEmpty() ? null : m.items.get(0);
            for (ObjectNode item : m.items) {
                if (item.path("id").asText().equals(m.coverItemId)) {
                    coverItem = item;
                }
            }
            cover = coverItem == null ? null : coverItem.path("image").path("mediumURL").asText(null);
        }
        node.put("imageURL", cover);
        if (cover != null) {
            node.set("image", obj().put("mediumURL", cover).put("smallURL", cover).put("largeURL", cover));
        }
        return node;
    }

    /** A user's own magazines in their order, or the magazines they contribute to. */
    synchronized ArrayNode magazineList(String uid, boolean contributed) {
        ArrayNode list = array();
        User u = users.get(uid);
        if (u == null) {
            return list;
        }
        if (!contributed) {
            for (String target : u.magazineOrder) {
                list.add(magazineNode(magazines.get(target)));
            }
        } else {
            for (Magazine m : magazines.values()) {
                if (m.contributors.contains(uid)) {
                    list.add(magazineNode(m));
                }
            }
        }
        return list;
    }

    // ---- magazines and flips

    Magazine findMagazine(String key) {
        if (key == null) {
            return null;
        }
        String k = key.startsWith("auth/") ? key.substring(5) : key;
        if (k.startsWith(MAGAZINE_PREFIX)) {
            k = k.substring(MAGAZINE_PREFIX.length());
        }
        return magazines.get(k);
    }

    synchronized Magazine createMagazine(User owner, String title, String description, String visibility, String category,
                                         String link, String target) {
        Magazine m = new Magazine(target != null ? target : nextId("mag"), owner.uid, now());
        m.title = title;
        m.description = description;
        m.visibility = visibility == null ? "public" : visibility;
        m.category = category;
        m.link = link;
        m.lastPosted = m.created;
        magazines.put(m.target, m);
        owner.magazineOrder.add(m.target);
        return m;
    }

    static boolean canFlipInto(Magazine m, String uid) {
        return m.owner.equals(uid) || m.contributors.contains(uid);
    }

    /** Finds an item by id or social id in the content and in magazines, else by its source URL. */
    synchronized ObjectNode findItem(String oid, String url) {
        if (oid != null && items.containsKey(oid)) {
            return items.get(oid);
        }
        for (Magazine m : magazines.values()) {
            for (ObjectNode item : m.items) {
                if (oid != null && oid.equals(item.path("id").asText())) {
                    return item;
                }
            }
        }
        if (url != null) {
            for (ObjectNode item : items.values()) {
                if (url.equals(item.path("sourceURL").asText(null))) {
                    return item;
                }
            }
        }
        return null;
    }

    /** Puts a copy of the item into the magazine, newest first, with who flipped it and the caption. */
    synchronized ObjectNode flip(User by, Magazine m, ObjectNode original, String caption, long time) {
        ObjectNode item = original.deepCopy();
        String id = nextId("flip");
        item.put("id", id).put("flipboardSocialId", id).put("dateCreated", time);
        item.remove("pageKey");
        ObjectNode referrer = obj().put("type", "status").put("authorDisplayName", by.displayName())
                .put("authorUsername", by.username).put("userid", by.uid).put("dateCreated", time).put("text", caption);
        referrer.set("sectionLinks", array().add(obj().put("type", "magazine").put("title", m.title).put("remoteid", m.remoteid())));
        item.set("referredByItems", array().add(referrer));
        m.items.add(0, item);
        m.flippedBy.put(id, by.uid);
        m.lastPosted = time;
        if (!m.owner.equals(by.uid)) {
            notify(m.owner, by, "flip", by.displayName() + " flipped \"" + item.path("title").asText("an item") + "\" into " + m.title);
        }
        return item;
    }

    /** The owner of a flipped item, for notifications; null for content items. */
    String ownerOf(String oid) {
        for (Magazine m : magazines.values()) {
            if (m.flippedBy.containsKey(oid)) {
                return m.flippedBy.get(oid);
            }
        }
        return null;
    }

    void notify(String uid, User from, String type, String text) {
        User u = users.get(uid);
        if (u == null || from.uid.equals(uid)) {
            return;
        }
        long time = now();
        ObjectNode n = obj().put("type", "status").put("id", nextId("notification")).put("notificationType", type)
                .put("text", text).put("title", text).put("service", "flipboard").put("dateCreated", time)
                .put("authorDisplayName", from.displayName()).put("authorUsername", from.username).put("userid", from.uid);
        if (from.username != null) {
            n.set("authorImage", obj().put("smallURL", avatarUrl(from.username)).put("mediumURL", avatarUrl(from.username)));
        }
        n.set("sectionLinks", array().add(obj().put("type", "profile").put("feedType", "profile").put("title", from.displayName())
                .put("remoteid", PROFILE_PREFIX + from.uid).put("userID", from.uid)));
        u.notifications.add(0, n);
    }

    synchronized int unreadNotifications(User u) {
        int count = 0;
        for (ObjectNode n : u.notifications) {
            if (!u.read.contains(n.path("id").asText())) {
                count++;
            }
        }
        return count;
    }

    synchronized String shorten(String longUrl) {
        for (Map.Entry<String, String> e : shortUrls.entrySet()) {
            if (e.getValue().equals(longUrl)) {
                return server.baseUrl() + "/s/" + e.getKey();
            }
        }
        String code = Integer.toString(shortUrls.size() + 1000, 36);
        shortUrls.put(code, longUrl);
        return server.baseUrl() + "/s/" + code;
    }

    synchronized String lengthen(String shortUrl) {
        String prefix = server.baseUrl() + "/s/";
        return shortUrl != null && shortUrl.startsWith(prefix) ? shortUrls.get(shortUrl.substring(prefix.length())) : null;
    }

    synchronized byte[] upload(String key) {
        return uploads.get(key);
    }
}
