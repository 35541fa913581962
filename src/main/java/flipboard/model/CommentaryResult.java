/*
 * A reply model with two helpers that flatten the per-object entries. getProfileMetrics returns
 * the first metrics list it finds, and getComments gathers the plain comments of all entries in
 * their order.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of /v1/social/commentary, /comments and /activity: one entry per requested object id.
 */
public class CommentaryResult extends JsonSerializable {
    public boolean success;
    public String errormessage;
    public List<CommentaryResult$Item> items;

    /**
     * The metrics of the first entry that has some (the profile asked about), or null.
     */
    public List<Metric> getProfileMetrics() {
        // Null entries and entries without metrics are skipped; an empty metrics list still counts
        // as found and is returned.
        if (items != null) {
            for (CommentaryResult$Item item : items) {
                if (item != null && item.profileMetrics != null) {
                    return item.profileMetrics;
                }
            }
        }
        return null;
    }

    /**
     * The comments of all entries (their commentary of type "comment" or of no type).
     */
    public List<Commentary> getComments() {
        // Always returns a new list, which is empty rather than null when there are no items, so
        // callers can iterate it without checks.
        List<Commentary> comments = new ArrayList<>();
        if (items != null) {
            for (CommentaryResult$Item item : items) {
                // Unlike getProfileMetrics, this loop does not skip a null entry in items or a
                // null comment; either one throws NullPointerException.
                if (item.commentary != null) {
                    for (Commentary commentary : item.commentary) {
                        // For example, comments of type null, "comment" and "like" yield the first
                        // two, in that order.
                        if (commentary.type == null || "comment".equals(commentary.type)) {
                            comments.add(commentary);
                        }
                    }
                }
            }
        }
        return comments;
    }
}
