/*
 * Stand-in for the app's API server ("Flap"), for tests and runs: feed requests (updateFeed stream),
 * section search, section lists and friends, section covers, unread counts and read/unread marks.
 */
package flap.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import flap.server.FlapServer.Req;
import flap.server.FlapState.Magazine;
import flap.server.FlapState.User;

import static flap.server.FlapServer.array;
import static flap.server.FlapServer.fail;
import static flap.server.FlapServer.obj;
import static flap.server.FlapServer.ok;
import static flap.server.FlapState.MAGAZINE_PREFIX;
import static flap.server.FlapState.NOTIFICATIONS;
import static flap.server.FlapState.PROFILE_PREFIX;
import static flap.server.FlapState.SHARED_WITH_YOU;

final class FlapFeeds {
    static final List<String> CATEGORIES = Arrays.asList("topic", "source", "magazine", "profile");
    static final int CATEGORY_PAGE = 3;

    private final FlapState state;

    private FlapFeeds(FlapState state) {
        this.state = state;
    }

    static void register(FlapServer server) {
        FlapFeeds f = new FlapFeeds(server.state);
        server.route("/v1/users/updateFeed", f::updateFeed);
        server.route("/v1/social/sectionSearch", f::search);
        server.route("/v1/social/sectionList", f::sectionList);
        server.route("/v1/social/getMyShareLists", f::shareLists);
        server.route("/v1/users/sectionCover", f::sectionCover);
        server.route("/v1/social/unreadCount", f::unreadCount);
        server.route("/v1/social/read", r -> f.markRead(r, true));
        server.route("/v1/social/unread", r -> f.markRead(r, false));
    }

    /** A section as the caller sees it: its meta (FeedSection fields) and its items, newest first. */
    static final class View {
        final ObjectNode meta;
        final List<ObjectNode> items;

        View(ObjectNode meta, List<ObjectNode> items) {
            this.meta = meta;
            this.items = items;
        }
    }

    /** The caller's user; a feed update without a uid (or with one this server never saw) is given one. */
    private User caller(Req r, boolean assign) {
        return state.caller(r.uid(), assign);
    }

    View view(String sid, User u) {
        return view(sid, u, null);
    }

    /** A valid invite token of a magazine lets the invitee see it even when it is private. */
    View view(String sid, User u, String inviteToken) {
        String key = sid.startsWith("auth/") ? sid.substring(5) : sid;
        if (key.equals(NOTIFICATIONS.substring(5))) {
            return new View(meta(sid, "Notifications", "notifications", null), new ArrayList<>(u.notifications));
        }
        if (key.equals(SHARED_WITH_YOU.substring(5))) {
            List<ObjectNode> items = new ArrayList<>();
            for (Magazine m : state.magazines.values()) {
                if (m.contributors.contains(u.uid)) {
                    items.addAll(m.items);
                }
            }
            items.sort((a, b) -> Long.compare(b.path("dateCreated").asLong(), a.path("dateCreated").asLong()));
            return new View(meta(sid, "Shared with you", "magazine", null), items);
        }
        if (key.startsWith(MAGAZINE_PREFIX)) {
            Magazine m = state.findMagazine(key);
            boolean invited = m != null && inviteToken != null && m.target.equals(state.invites.get(inviteToken));
            if (m == null || !m.visibility.equals("public") && !FlapState.canFlipInto(m, u.uid) && !invited) {
                return new View(meta(sid, "Magazine not found", "magazine", null), new ArrayList<>());
            }
            ObjectNode meta = state.magazineNode(m);
            meta.remove(Arrays.asList("imageURL", "magazineDateCreated", "magazineDateLastPosted"));
            return new View(meta, new ArrayList<>(m.items));
        }
        if (key.startsWith(PROFILE_PREFIX)) {
            User owner = state.user(key.substring(PROFILE_PREFIX.length()));
            if (owner == null || !owner.isRegistered()) {
                return new View(meta(sid, "Profile not found", "profile", null), new ArrayList<>());
            }
            List<ObjectNode> items = new ArrayList<>();
            for (Magazine m : state.magazines.values()) {
                for (ObjectNode item : m.items) {
                    if (owner.uid.equals(m.flippedBy.get(item.path("id").asText())) && m.visibility.equals("public")) {
                        items.add(item);
                    }
                }
            }
            items.sort((a, b) -> Long.compare(b.path("dateCreated").asLong(), a.path("dateCreated").asLong()));
            ObjectNode meta = meta(sid, owner.displayName(), "profile", owner.description);
            meta.put("userid", owner.uid).put("authorDisplayName", owner.displayName()).put("authorUsername", owner.username);
            meta.set("image", obj().put("smallURL", state.avatarUrl(owner.username)).put("mediumURL", state.avatarUrl(owner.username)));
            return new View(meta, items);
        }
        ObjectNode meta = state.sections.get(sid);
        if (meta == null) {
            meta = state.sections.get(key);
        }
        if (meta == null) {
            meta = state.sections.get("auth/" + key);
        }
        if (meta == null) {
            return new View(meta(sid, null, null, null), new ArrayList<>());
        }
        return new View(meta.deepCopy(), new ArrayList<>(state.sectionItems.get(meta.path("remoteid").asText())));
    }

    private static ObjectNode meta(String sid, String title, String feedType, String description) {
        return obj().put("remoteid", sid).put("title", title).put("feedType", feedType).put("description", description)
                .put("service", "flipboard");
    }

    /**
     * POST /v1/users/updateFeed?sections=a,b&limit=N[&pageKey=K]: a stream of JSON objects, one per line:
     * userMetadata, then per section its meta item, a page of items and an EOS meta item. Items carry
     * sectionID (the id as requested) and pageKey (the key for the page after them); EOS says
     * neverLoadMore when the section has no more items.
     */
    private Object updateFeed(Req r) throws Exception {
        List<ObjectNode> out = new ArrayList<>();
        synchronized (state) {
            User u = caller(r, true);
            ObjectNode user = obj().put("userid", Long.parseLong(u.uid));
            user.set("stateRevisions", obj().put("user", String.valueOf(u.revision)));
            ObjectNode info = state.userInfo(u);
            user.set("myServices", info.get("myServices"));
            user.set("myReadLaterServices", info.get("myReadLaterServices"));
            user.set("experiments", u.experiments);
            ObjectNode metadata = obj().put("type", "userMetadata");
            metadata.set("user", user);
            out.add(metadata);
            int limit = r.q("limit") == null ? 10 : Math.max(1, Integer.parseInt(r.q("limit")));
            String pageKey = r.q("pageKey");
            String sections = r.q("sections");
            for (String sid : sections == null ? new String[0] : sections.split(",")) {
                if (sid.isEmpty()) {
                    continue;
                }
                String token = r.q("inviteToken");
                View view = view(sid, u, token);
                view.meta.put("remoteid", sid);
                ObjectNode meta = obj().put("type", "metadata").put("sectionID", sid).put("service", "flipboard");
                meta.set("section", view.meta);
                Magazine invitedTo = token == null ? null : state.findMagazine(sid);
                if (invitedTo != null && invitedTo.target.equals(state.invites.get(token)) && !FlapState.canFlipInto(invitedTo, u.uid)) {
                    meta.set("invite", obj().put("inviteToken", token).put("magazineTarget", invitedTo.target).put("title", invitedTo.title));
                }
                out.add(meta);
                int start = pageKey == null ? 0 : Math.max(0, Integer.parseInt(pageKey));
                int end = Math.min(view.items.size(), start + limit);
                for (int i = start; i < end; i++) {
                    ObjectNode item = view.items.get(i).deepCopy();
                    item.put("sectionID", sid).put("pageKey", String.valueOf(i + 1));
                    if (state.likes.getOrDefault(item.path("id").asText(), java.util.Collections.<String>emptySet()).contains(u.uid)) {
                        item.put("isLiked", true);
                    }
                    if (u.read.contains(item.path("id").asText())) {
                        item.put("isRead", true);
                    }
                    out.add(item);
                }
                ObjectNode eos = obj().put("type", "metadata").put("sectionID", sid).put("EOS", true)
                        .put("neverLoadMore", end >= view.items.size());
                if (end < view.items.size()) {
                    eos.put("pageKey", String.valueOf(end));
                }
                out.add(eos);
            }
        }
        return FlapServer.stream(out);
    }

    // ---- search

    private List<ObjectNode> searchables(User u) {
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode meta : state.sections.values()) {
            String feedType = meta.path("feedType").asText();
            if (feedType.equals("topic") || feedType.equals("source")) {
                list.add(result(meta.path("remoteid").asText(), meta.path("title").asText(), meta.path("description").asText(null),
                        meta.path("image").path("mediumURL").asText(null), feedType));
            }
        }
        for (Magazine m : state.magazines.values()) {
            if (m.visibility.equals("public") || FlapState.canFlipInto(m, u.uid)) {
                ObjectNode node = state.magazineNode(m);
                list.add(result(m.remoteid(), m.title, m.description, node.path("imageURL").asText(null), "magazine"));
            }
        }
        for (User other : state.users.values()) {
            if (other.isRegistered()) {
                ObjectNode item = result(PROFILE_PREFIX + other.uid, other.displayName(), other.description, state.avatarUrl(other.username), "profile");
                item.put("userIdentifier", other.username);
                list.add(item);
            }
        }
        return list;
    }

    private static ObjectNode result(String remoteid, String title, String description, String imageURL, String category) {
        return obj().put("remoteid", remoteid).put("title", title).put("description", description).put("imageURL", imageURL)
                .put("service", "flipboard").put("feedType", category).put("category", category)
                .put("categoryTitle", Character.toUpperCase(category.charAt(0)) + category.substring(1) + "s");
    }

    /**
     * GET /v1/social/sectionSearch?q=: sections whose title (or a profile's username) contains the query.
     * Plain or categories=medium: a stream of SearchResultItem objects, one per line. categories=medium2
     * with nostream=true: {"stream": [SearchResultCategory]} with up to 3 items per category and
     * moreResult naming the category when there are more; see_more=<category> gives that category whole.
     */
    private Object search(Req r) throws Exception {
        String q = r.q("q") == null ? "" : r.q("q").trim().toLowerCase(Locale.ROOT);
        List<ObjectNode> matches = new ArrayList<>();
        synchronized (state) {
            for (ObjectNode item : searchables(caller(r, false))) {
                if (!q.isEmpty() && (item.path("title").asText().toLowerCase(Locale.ROOT).contains(q)
                        || item.path("userIdentifier").asText().toLowerCase(Locale.ROOT).contains(q))) {
                    matches.add(item);
                }
            }
        }
        if (!"true".equals(r.q("nostream"))) {
            return FlapServer.stream(matches);
        }
        String seeMore = r.q("see_more");
        Map<String, ArrayNode> byCategory = new LinkedHashMap<>();
        for (String category : CATEGORIES) {
            byCategory.put(category, array());
        }
        for (ObjectNode item : matches) {
            byCategory.get(item.path("category").asText()).add(item);
        }
        ArrayNode stream = array();
        for (Map.Entry<String, ArrayNode> e : byCategory.entrySet()) {
            ArrayNode all = e.getValue();
            if (all.size() == 0 || seeMore != null && !seeMore.equals(e.getKey())) {
                continue;
            }
            ObjectNode category = obj().put("category", e.getKey()).put("categoryTitle", all.get(0).path("categoryTitle").asText());
            ArrayNode page = array();
            for (int i = 0; i < all.size() && (seeMore != null || i < CATEGORY_PAGE); i++) {
                page.add(all.get(i));
            }
            category.set("searchResultItems", page);
            if (seeMore == null && all.size() > CATEGORY_PAGE) {
                category.put("moreResult", e.getKey());
            }
            stream.add(category);
        }
        ObjectNode result = ok();
        result.set("stream", stream);
        return result;
    }

    // ---- section lists

    static ObjectNode listItem(String remoteid, String title, String description, String imageURL, String feedType) {
        return obj().put("type", "feed").put("remoteid", remoteid).put("title", title).put("sectionTitle", title)
                .put("description", description).put("imageURL", imageURL).put("service", "flipboard").put("feedType", feedType);
    }

    /** The section list answer (SectionListResult): the entries under "sections"; every list here is one page. */
    static ObjectNode listResult(List<ObjectNode> entries) {
        ArrayNode sections = array();
        sections.addAll(entries);
        ObjectNode result = ok();
        result.set("sections", sections);
        return result;
    }

    private List<ObjectNode> magazineEntries(User u, boolean ownOnly) {
        List<ObjectNode> entries = new ArrayList<>();
        for (JsonNode m : state.magazineList(u.uid, false)) {
            entries.add(listItem(m.path("remoteid").asText(), m.path("title").asText(), m.path("description").asText(null),
                    m.path("imageURL").asText(null), "magazine").put("magazineTarget", m.path("magazineTarget").asText()));
        }
        if (!ownOnly) {
            for (JsonNode m : state.magazineList(u.uid, true)) {
                entries.add(listItem(m.path("remoteid").asText(), m.path("title").asText(), m.path("description").asText(null),
                        m.path("imageURL").asText(null), "magazine").put("magazineTarget", m.path("magazineTarget").asText()));
            }
        }
        return entries;
    }

    /**
     * /v1/social/sectionList (also the flipboard service's subsections): pageKey friends = followed profiles,
     * followers = the profiles following the caller; else the caller's magazines.
     */
    private Object sectionList(Req r) {
        synchronized (state) {
            User u = caller(r, false);
            List<ObjectNode> entries = new ArrayList<>();
            if ("friends".equals(r.q("pageKey")) || "followers".equals(r.q("pageKey"))) {
                boolean followers = "followers".equals(r.q("pageKey"));
                for (User f : state.users.values()) {
                    if (f.isRegistered() && (followers ? f.following.contains(u.uid) : u.following.contains(f.uid))) {
                        entries.add(listItem(PROFILE_PREFIX + f.uid, f.displayName(), f.description, state.avatarUrl(f.username), "profile")
                                .put("userid", f.uid));
                    }
                }
            } else {
                entries = magazineEntries(u, false);
            }
            return listResult(entries);
        }
    }

    /** /v1/social/getMyShareLists?service=: where the caller can share to; for flipboard, the magazines they can flip into. */
    private Object shareLists(Req r) {
        synchronized (state) {
            User u = caller(r, false);
            return listResult("flipboard".equals(r.q("service")) ? magazineEntries(u, false) : new ArrayList<ObjectNode>());
        }
    }

    /** /v1/users/sectionCover?sections=a&sections=b: {"result": {sectionId: Image of its first item with an image}}. */
    private Object sectionCover(Req r) {
        ObjectNode covers = obj();
        synchronized (state) {
            User u = caller(r, false);
            for (String sid : r.qs("sections")) {
                View view = view(sid, u);
                JsonNode image = view.meta.get("image");
                for (ObjectNode item : view.items) {
                    if (item.has("image")) {
                        image = item.get("image");
                        break;
                    }
                }
                if (image != null) {
                    covers.set(sid, image);
                }
            }
        }
        ObjectNode result = ok();
        result.set("result", covers);
        return result;
    }

    private Object unreadCount(Req r) {
        synchronized (state) {
            User u = caller(r, false);
            ObjectNode counts = obj().put(NOTIFICATIONS, state.unreadNotifications(u));
            ObjectNode result = ok();
            result.set("unreadcounts", counts);
            return result;
        }
    }

    /** POST /v1/social/read|unread?sectionid= with body oid=a&oid=b. */
    private Object markRead(Req r, boolean read) {
        List<String> oids = r.form().get("oid");
        if (oids == null || oids.isEmpty()) {
            return fail("Nothing to mark.");
        }
        synchronized (state) {
            User u = caller(r, false);
            if (read) {
                u.read.addAll(oids);
            } else {
                u.read.removeAll(oids);
            }
            return ok().put("unreadCount", state.unreadNotifications(u));
        }
    }
}
