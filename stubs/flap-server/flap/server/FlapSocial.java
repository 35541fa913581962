/*
 * Stand-in for the app's API server ("Flap"), for tests and runs: social requests (like, reply,
 * commentary, share, compose, flip into a magazine, flag, save, short URLs, follow) and magazine
 * requests (create, edit, destroy, move, lists, contributors and invites, also-flipped-in).
 */
package flap.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import flap.server.FlapServer.Req;
import flap.server.FlapServer.Res;
import flap.server.FlapState.Magazine;
import flap.server.FlapState.User;

import static flap.server.FlapServer.array;
import static flap.server.FlapServer.fail;
import static flap.server.FlapServer.obj;
import static flap.server.FlapServer.ok;

final class FlapSocial {
    private final FlapState state;

    private FlapSocial(FlapState state) {
        this.state = state;
    }

    static void register(FlapServer server) {
        FlapSocial s = new FlapSocial(server.state);
        server.route("/v1/social/like", r -> s.like(r, true));
        server.route("/v1/social/unlike", r -> s.like(r, false));
        server.route("/v1/social/reply", s::reply);
        server.route("/v1/social/replyRemove", s::replyRemove);
        server.route("/v1/social/commentary", r -> s.commentary(r, true));
        server.route("/v1/social/activity", r -> s.commentary(r, true));
        server.route("/v1/social/comments", r -> s.commentary(r, false));
        server.route("/v1/social/share", s::share);
        server.route("/v1/social/compose", r -> s.compose(r, null));
        server.route("/v1/social/shareWithComment", r -> s.compose(r, r.q("oid")));
        server.route("/v1/social/flagItem", s::flag);
        server.route("/v1/social/save", s::save);
        server.route("/v1/social/shortenURL", s::shortenUrl);
        server.route("/v1/social/lengthenURL", s::lengthenUrl);
        server.route("/v1/social/shortenSection", s::shortenSection);
        server.route("/v1/users/sourceMagazineURL", s::sourceMagazineUrl);
        server.route("/v1/social/reserveURL", s::reserveUrl);
        server.route("/v1/social/imageURL", s::uploadImage);
        server.route("/v1/social/follow", r -> s.follow(r, true));
        server.route("/v1/social/unfollow", r -> s.follow(r, false));
        server.route("/v1/social/destroy", s::removeFromMagazine);
        server.route("/v1/curator/createMagazine", s::createMagazine);
        server.route("/v1/curator/editMagazine", s::editMagazine);
        server.route("/v1/curator/destroyMagazine", s::destroyMagazine);
        server.route("/v1/curator/moveMagazineAfterMagazine", s::moveMagazine);
        server.route("/v1/curator/magazines", r -> s.magazines(r, r.q("ownerid"), false));
        server.route("/v1/curator/contributorMagazines", r -> s.magazines(r, r.q("contributorid"), true));
        server.route("/v1/curator/magazineContributors", s::contributors);
        server.route("/v1/curator/acceptContributorInvite", s::acceptInvite);
        server.route("/v1/curator/removeContributor", s::removeContributor);
        server.route("/v1/curator/alsoFlippedIn", s::alsoFlippedIn);
        server.prefix("/flipmag/", s::flipmag);
    }

    /** The signed-in account making the request, or null. */
    private User account(Req r) {
        User u = state.user(r.uid());
        return u != null && u.isRegistered() ? u : null;
    }

    private static ObjectNode signInFirst() {
        return fail("You need to be signed in to do that.");
    }

    private String titleOf(String oid) {
        ObjectNode item = state.findItem(oid, null);
        return item == null ? "an item" : "\"" + item.path("title").asText("an item") + "\"";
    }

    // ---- likes, comments, commentary

    private Object like(Req r, boolean like) {
        String oid = r.q("oid");
        synchronized (state) {
            User u = account(r);
            if (u == null) {
                return signInFirst();
            }
            if (oid == null) {
                return fail("Missing item.");
            }
            Set<String> set = state.likes.computeIfAbsent(oid, k -> new HashSet<>());
            if (like && set.add(u.uid)) {
                String owner = state.ownerOf(oid);
                if (owner != null) {
                    state.notify(owner, u, "like", u.displayName() + " liked " + titleOf(oid));
                }
            } else if (!like) {
                set.remove(u.uid);
            }
            return ok().put("likeCount", set.size());
        }
    }

    private Object reply(Req r) {
        String oid = r.q("oid");
        String text = r.q("text");
        synchronized (state) {
            User u = account(r);
            if (u == null) {
                return signInFirst();
            }
            if (oid == null || FlapAccounts.empty(text)) {
                return fail("Missing item or comment.");
            }
            ObjectNode comment = obj().put("id", state.nextId("comment")).put("type", "comment").put("text", text)
                    .put("userid", u.uid).put("authorDisplayName", u.displayName()).put("authorUsername", u.username)
                    .put("dateCreated", FlapState.now()).put("service", "flipboard");
            comment.set("authorImage", obj().put("smallURL", state.avatarUrl(u.username)).put("mediumURL", state.avatarUrl(u.username)));
            state.comments.computeIfAbsent(oid, k -> new ArrayList<>()).add(comment);
            String owner = state.ownerOf(oid);
            if (owner != null) {
                state.notify(owner, u, "comment", u.displayName() + " commented on " + titleOf(oid) + ": " + text);
            }
            return ok().put("id", comment.path("id").asText());
        }
    }

    /** replyRemove?oid=&target=<comment id>: by the comment's author or the owner of the flipped item. */
    private Object replyRemove(Req r) {
        synchronized (state) {
            User u = account(r);
            List<ObjectNode> list = state.comments.get(r.q("oid"));
            if (u == null || list == null) {
                return fail("No such comment.");
            }
            for (ObjectNode c : list) {
                if (c.path("id").asText().equals(r.q("target"))) {
                    if (!c.path("userid").asText().equals(u.uid) && !u.uid.equals(state.ownerOf(r.q("oid")))) {
                        return fail("You cannot remove this comment.");
                    }
                    list.remove(c);
                    return ok();
                }
            }
            return fail("No such comment.");
        }
    }

    /**
     * commentary/activity?oid=..: per oid its counts and commentary (comments, then likes);
     * comments?oid=..[&pageKey=n]: its comments only, 20 at a time. A profile section oid also gets
     * profileMetrics (magazines, followers, following).
     */
    private Object commentary(Req r, boolean all) {
        ArrayNode items = array();
        synchronized (state) {
            User u = state.user(r.uid());
            String viewer = u == null ? "" : u.uid;
            for (String oid : r.qs("oid")) {
                List<ObjectNode> comments = state.comments.containsKey(oid) ? state.comments.get(oid) : new ArrayList<ObjectNode>();
                Set<String> likes = state.likes.containsKey(oid) ? state.likes.get(oid) : new HashSet<String>();
                ObjectNode item = obj().put("id", oid).put("commentCount", comments.size()).put("likeCount", likes.size())
                        .put("shareCount", state.shares.getOrDefault(oid, 0)).put("isLiked", likes.contains(viewer));
                ArrayNode list = array();
                int start = all || r.q("pageKey") == null ? 0 : Integer.parseInt(r.q("pageKey"));
                int end = all ? comments.size() : Math.min(comments.size(), start + 20);
                for (int i = start; i < end; i++) {
                    // a comment can be a thread of its own: it carries the number of its replies
                    List<ObjectNode> replies = state.comments.get(comments.get(i).path("id").asText());
                    list.add(comments.get(i).deepCopy().put("canDelete", comments.get(i).path("userid").asText().equals(viewer))
                            .put("commentCount", replies == null ? 0 : replies.size()));
                }
                if (!all && end < comments.size()) {
                    item.put("pageKey", String.valueOf(end));
                }
                if (all) {
                    for (String uid : likes) {
                        User liker = state.user(uid);
                        list.add(obj().put("id", "like-" + uid).put("type", "like").put("userid", uid)
                                .put("authorDisplayName", liker.displayName()).put("authorUsername", liker.username).put("service", "flipboard"));
                    }
                }
                item.set("commentary", list);
                if (oid.startsWith(FlapState.PROFILE_PREFIX)) {
                    item.set("profileMetrics", profileMetrics(oid.substring(FlapState.PROFILE_PREFIX.length())));
                }
                items.add(item);
            }
        }
        ObjectNode result = ok();
        result.set("items", items);
        return result;
    }

    private ArrayNode profileMetrics(String uid) {
        User u = state.user(uid);
        int followers = 0;
        for (User other : state.users.values()) {
            if (other.following.contains(uid)) {
                followers++;
            }
        }
        int magazines = u == null ? 0 : u.magazineOrder.size();
        int following = u == null ? 0 : u.following.size();
        return array().add(metric("magazineCount", "Magazines", magazines)).add(metric("follower", "Followers", followers))
                .add(metric("following", "Following", following));
    }

    private static ObjectNode metric(String type, String name, int value) {
        return obj().put("type", type).put("displayName", name).put("value", String.valueOf(value)).put("raw", value);
    }

    // ---- sharing, flipping, composing

    /** A target that is not a magazine must be a service the user is connected to, or it asks for a relogin. */
    private ObjectNode checkServiceTargets(User u, List<String> targets, String message) {
        ObjectNode responses = obj();
        for (String target : targets) {
            if (state.findMagazine(target) == null && !target.equals("flipboard") && !u.services.containsKey(target)) {
                responses.set(target, obj().put("action", "relogin").put("service", target));
            }
        }
        if (responses.size() == 0) {
            return null;
        }
        ObjectNode result = fail(message);
        result.set("targetResponses", responses);
        return result;
    }

    private Object share(Req r) {
        String service = r.q("service") == null ? "flipboard" : r.q("service");
        synchronized (state) {
            User u = account(r);
            if (u == null) {
                return signInFirst();
            }
            if (!service.equals("flipboard") && !u.services.containsKey(service)) {
                return fail("Please sign in to " + service + " again.");
            }
            state.shares.merge(r.q("oid"), 1, Integer::sum);
            return ok();
        }
    }

    /**
     * compose (a status with message, url) and shareWithComment (the item oid/url with text): posted into
     * every target magazine the user may flip into; other targets are connected services.
     */
    private Object compose(Req r, String oid) {
        String text = oid == null ? r.q("message") : r.q("text");
        List<String> targets = r.qs("target");
        synchronized (state) {
            User u = account(r);
            if (u == null) {
                return signInFirst();
            }
            if (targets.isEmpty()) {
                return fail("Nowhere to post to.");
            }
            ObjectNode relogin = checkServiceTargets(u, targets, "Please sign in again.");
            if (relogin != null) {
                return relogin;
            }
            ObjectNode item;
            if (oid != null) {
                item = state.findItem(oid, r.q("url"));
                if (item == null) {
                    String url = r.q("url");
                    item = state.expandItem(obj().put("id", state.nextId("link")).put("title", url).put("sourceURL", url)
                            .put("dateCreated", FlapState.now()));
                }
                state.shares.merge(oid, 1, Integer::sum);
            } else {
                if (FlapAccounts.empty(text)) {
                    return fail("Nothing to post.");
                }
                item = state.expandItem(obj().put("type", "status").put("id", state.nextId("status")).put("text", text)
                        .put("authorDisplayName", u.displayName()).put("authorUsername", u.username)
                        .put("sourceURL", r.q("url")).put("dateCreated", FlapState.now()));
                text = null;
            }
            ArrayNode flipped = array();
            for (String target : targets) {
                Magazine m = state.findMagazine(target);
                if (m != null) {
                    if (!FlapState.canFlipInto(m, u.uid)) {
                        return fail("You cannot post into " + m.title + ".");
                    }
                    flipped.add(state.flip(u, m, item, text, FlapState.now()).path("id").asText());
                }
            }
            ObjectNode result = ok();
            result.set("items", flipped);
            return result;
        }
    }

    /** /v1/social/destroy?url=&oid=&target=: takes a flip out of a magazine (its owner or who flipped it). */
    private Object removeFromMagazine(Req r) {
        synchronized (state) {
            User u = account(r);
            Magazine m = state.findMagazine(r.q("target"));
            if (u == null || m == null) {
                return fail("No such magazine.");
            }
            for (ObjectNode item : m.items) {
                String id = item.path("id").asText();
                if (id.equals(r.q("oid")) || r.q("oid") == null && item.path("sourceURL").asText().equals(r.q("url"))) {
                    if (!m.owner.equals(u.uid) && !u.uid.equals(m.flippedBy.get(id))) {
                        return fail("You cannot remove this item.");
                    }
                    m.items.remove(item);
                    m.flippedBy.remove(id);
                    return ok();
                }
            }
            return fail("The item is not in this magazine.");
        }
    }

    private Object flag(Req r) {
        synchronized (state) {
            ObjectNode flag = obj().put("userid", r.uid()).put("oid", r.q("oid")).put("section", r.q("section"))
                    .put("url", r.q("url")).put("type", r.q("type")).put("commentid", r.q("commentid"));
            state.flags.add(flag);
            return ok();
        }
    }

    private Object save(Req r) {
        String service = r.q("service") == null ? "flipboard" : r.q("service");
        synchronized (state) {
            User u = account(r);
            if (u == null) {
                return signInFirst();
            }
            if (!service.equals("flipboard") && !u.services.containsKey(service)) {
                return fail("Please sign in to " + service + " first.");
            }
            u.saved.add(obj().put("url", r.q("url")).put("title", r.q("title")).put("oid", r.q("oid")).put("service", service));
            return ok();
        }
    }

    // ---- URLs

    private Object shortenUrl(Req r) {
        String url = r.q("url");
        return FlapAccounts.empty(url) ? fail("Missing url.") : ok().put("result", state.shorten(url));
    }

    private Object lengthenUrl(Req r) {
        String url = state.lengthen(r.q("url"));
        return url == null ? fail("Unknown short url.") : ok().put("result", url);
    }

    /**
     * shortenSection?sectionid=&title=..: a short URL of the section; with createAction=inviteToContribute the
     * magazine's owner gets an invite: the long URL carries inviteToken, and an updateFeed of that magazine
     * with &inviteToken= puts the invite in the section's meta item.
     */
    private Object shortenSection(Req r) {
        String sid = r.q("sectionid");
        if (FlapAccounts.empty(sid)) {
            return fail("Missing section.");
        }
        synchronized (state) {
            String longUrl = state.server.baseUrl() + "/section?sid=" + FlapServer.encode(sid);
            ObjectNode meta = obj().put("sectionid", sid).put("title", r.q("title"));
            if ("inviteToContribute".equals(r.q("createAction"))) {
                User u = account(r);
                Magazine m = state.findMagazine(sid);
                if (u == null || m == null || !m.owner.equals(u.uid)) {
                    return fail("Only the magazine's owner can invite contributors.");
                }
                String token = state.nextId("invite-" + m.target);
                state.invites.put(token, m.target);
                longUrl += "&inviteToken=" + token;
                meta.put("inviteToken", token);
            }
            meta.put("permalink", longUrl);
            ObjectNode result = ok().put("result", state.shorten(longUrl));
            result.set("meta", meta);
            return result;
        }
    }

    /** sourceMagazineURL?url=: the reader page this server has for an item's source URL. */
    private Object sourceMagazineUrl(Req r) {
        ObjectNode item = state.findItem(null, r.q("url"));
        return ok().put("sourceMagazineURL", item == null ? null : item.path("sourceMagazineURL").asText(
                state.server.baseUrl() + "/flipmag/" + item.path("id").asText() + "?url=" + FlapServer.encode(r.q("url"))));
    }

    /** /flipmag/<item id>: the article page the reader loads. */
    private Object flipmag(Req r) {
        ObjectNode item = state.items.get(r.endpoint.substring("/flipmag/".length()));
        if (item == null) {
            return null;
        }
        Res res = new Res();
        res.type = "text/html; charset=utf-8";
        res.body = ("<html><head><title>" + html(item.path("title").asText()) + "</title></head><body><h1>"
                + html(item.path("title").asText()) + "</h1><p>" + html(item.path("authorDisplayName").asText()) + "</p><p>"
                + html(item.path("text").asText()) + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
        return res;
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private Object reserveUrl(Req r) {
        synchronized (state) {
            if (account(r) == null) {
                return signInFirst();
            }
            String key = state.nextId("image") + ".png";
            state.uploads.put(key, new byte[0]);
            return ok().put("result", state.server.baseUrl() + "/v1/uploads/" + key);
        }
    }

    /** imageURL?reserved=<reserved url>&width=&height= with the image bytes: stored under the reserved url. */
    private Object uploadImage(Req r) {
        String reserved = r.q("reserved");
        String prefix = state.server.baseUrl() + "/v1/uploads/";
        synchronized (state) {
            if (reserved == null || !reserved.startsWith(prefix) || !state.uploads.containsKey(reserved.substring(prefix.length()))) {
                return fail("Unknown reserved url.");
            }
            if (r.body.length == 0) {
                return fail("No image.");
            }
            state.uploads.put(reserved.substring(prefix.length()), r.body);
            return ok().put("result", reserved);
        }
    }

    // ---- follow

    /** Retrofit follow|unfollow/{uid}?serviceUserid=..&service=flipboard. */
    private Object follow(Req r, boolean follow) {
        synchronized (state) {
            User u = account(r);
            if (u == null) {
                return signInFirst();
            }
            List<String> ids = r.qs("serviceUserid");
            if (ids.isEmpty()) {
                return fail("Nobody to follow.");
            }
            for (String id : ids) {
                User other = state.user(id);
                if (other == null || !other.isRegistered() || other == u) {
                    return fail("Unknown user " + id + ".");
                }
            }
            for (String id : ids) {
                if (follow && u.following.add(id)) {
                    state.notify(id, u, "follow", u.displayName() + " is now following you");
                } else if (!follow) {
                    u.following.remove(id);
                }
            }
            return ok();
        }
    }

    // ---- magazines

    private Object createMagazine(Req r) {
        String title = r.q("title");
        synchronized (state) {
            User u = account(r);
            if (u == null) {
                return signInFirst();
            }
            if (FlapAccounts.empty(title)) {
                return fail("A magazine needs a title.");
            }
            for (String target : u.magazineOrder) {
                if (state.magazines.get(target).title.equalsIgnoreCase(title.trim())) {
                    return fail("You already have a magazine called " + title.trim() + ".");
                }
            }
            Magazine m = state.createMagazine(u, title.trim(), r.q("description"), r.q("magazineVisibility"), r.q("magazineCategory"), r.q("link"), null);
            ObjectNode result = ok();
            result.set("magazine", state.magazineNode(m));
            return result;
        }
    }

    private Magazine ownMagazine(User u, String target) {
        Magazine m = state.findMagazine(target);
        return u != null && m != null && m.owner.equals(u.uid) ? m : null;
    }

    /** editMagazine?target=&key=k1&key=k2&value=v1&value=v2: keys and values pair up in order. */
    private Object editMagazine(Req r) {
        List<String> keys = r.qs("key");
        List<String> values = r.qs("value");
        synchronized (state) {
            Magazine m = ownMagazine(account(r), r.q("target"));
            if (m == null) {
                return fail("You cannot edit this magazine.");
            }
            for (int i = 0; i < keys.size() && i < values.size(); i++) {
                String value = values.get(i);
                switch (keys.get(i)) {
                    case "title":
                        m.title = value;
                        break;
                    case "description":
                        m.description = value;
                        break;
                    case "magazineVisibility":
                        m.visibility = value;
                        break;
                    case "magazineCategory":
                        m.category = value;
                        break;
                    case "coverItemId":
                        m.coverItemId = value;
                        break;
                    case "imageURL":
                        m.imageURL = value;
                        break;
                    default:
                        return fail("Unknown magazine field " + keys.get(i) + ".");
                }
            }
            ObjectNode result = ok();
            result.set("magazine", state.magazineNode(m));
            return result;
        }
    }

    private Object destroyMagazine(Req r) {
        synchronized (state) {
            User u = account(r);
            Magazine m = ownMagazine(u, r.q("target"));
            if (m == null) {
                return fail("You cannot delete this magazine.");
            }
            state.magazines.remove(m.target);
            u.magazineOrder.remove(m.target);
            state.invites.values().removeIf(t -> t.equals(m.target));
            return ok();
        }
    }

    /** moveMagazineAfterMagazine?moveId=[&anchorId=]: without an anchor the magazine goes first. */
    private Object moveMagazine(Req r) {
        synchronized (state) {
            User u = account(r);
            Magazine move = ownMagazine(u, r.q("moveId"));
            Magazine anchor = r.q("anchorId") == null ? null : ownMagazine(u, r.q("anchorId"));
            if (move == null || r.q("anchorId") != null && anchor == null) {
                return fail("You cannot move this magazine.");
            }
            u.magazineOrder.remove(move.target);
            u.magazineOrder.add(anchor == null ? 0 : u.magazineOrder.indexOf(anchor.target) + 1, move.target);
            return ok();
        }
    }

    /** magazines/{uid}?ownerid= and contributorMagazines/{uid}?contributorid=: other people's private magazines are left out. */
    private Object magazines(Req r, String whose, boolean contributed) {
        synchronized (state) {
            String viewer = r.uid();
            String owner = whose == null ? viewer : whose;
            ArrayNode visible = array();
            for (JsonNode m : state.magazineList(owner, contributed)) {
                Magazine mag = state.magazines.get(m.path("magazineTarget").asText());
                if (mag.visibility.equals("public") || FlapState.canFlipInto(mag, viewer)) {
                    visible.add(m);
                }
            }
            ObjectNode result = ok();
            result.set("magazines", visible);
            return result;
        }
    }

    /** magazineContributors?sectionid=: "contributors" holds the JSON text of a list of Commentary entries. */
    private Object contributors(Req r) throws Exception {
        synchronized (state) {
            Magazine m = state.findMagazine(r.q("sectionid"));
            if (m == null) {
                return fail("No such magazine.");
            }
            ArrayNode list = array();
            for (String uid : m.contributors) {
                User c = state.user(uid);
                ObjectNode entry = obj().put("id", uid).put("userid", uid).put("type", "contributor")
                        .put("authorDisplayName", c.displayName()).put("authorUsername", c.username).put("service", "flipboard");
                entry.set("authorImage", obj().put("smallURL", state.avatarUrl(c.username)).put("mediumURL", state.avatarUrl(c.username)));
                list.add(entry);
            }
            return ok().put("contributors", FlapServer.JSON.writeValueAsString(list));
        }
    }

    private Object acceptInvite(Req r) {
        synchronized (state) {
            User u = account(r);
            String target = state.invites.get(r.q("inviteToken"));
            Magazine m = state.findMagazine(r.q("target"));
            if (u == null) {
                return signInFirst();
            }
            if (m == null || target == null || !target.equals(m.target)) {
                return fail("This invitation is not valid.");
            }
            if (!m.owner.equals(u.uid) && m.contributors.add(u.uid)) {
                state.notify(m.owner, u, "contributor", u.displayName() + " is now a contributor to " + m.title);
            }
            return ok();
        }
    }

    /** removeContributor?target=&contributorid=: by the owner, or a contributor leaving. */
    private Object removeContributor(Req r) {
        synchronized (state) {
            User u = account(r);
            Magazine m = state.findMagazine(r.q("target"));
            String contributor = r.q("contributorid");
            if (u == null || m == null || !m.owner.equals(u.uid) && !u.uid.equals(contributor)) {
                return fail("You cannot change this magazine's contributors.");
            }
            return m.contributors.remove(contributor) ? ok() : fail("Not a contributor.");
        }
    }

    /** alsoFlippedIn?oid=: the public magazines holding the same story (same source URL). */
    private Object alsoFlippedIn(Req r) {
        synchronized (state) {
            ObjectNode item = state.findItem(r.q("oid"), null);
            ArrayNode list = array();
            String url = item == null ? null : item.path("sourceURL").asText(null);
            if (url != null) {
                for (Magazine m : state.magazines.values()) {
                    for (ObjectNode flipped : m.items) {
                        if (m.visibility.equals("public") && url.equals(flipped.path("sourceURL").asText(null))) {
                            list.add(state.magazineNode(m));
                            break;
                        }
                    }
                }
            }
            ObjectNode result = ok();
            result.set("magazines", list);
            return result;
        }
    }
}
