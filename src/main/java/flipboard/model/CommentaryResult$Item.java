/*
 * One entry of CommentaryResult.items. The counts default to 0 and the lists to null when the JSON
 * leaves them out; getComments reads commentary and getProfileMetrics reads profileMetrics.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

import java.util.List;

/**
 * The social activity of one object (item or profile), named by id: its counts, the comments
 * and, for a profile, its metrics.
 */
public class CommentaryResult$Item extends JsonSerializable {
    public String id;
    public int commentCount;
    public int likeCount;
    public int shareCount;
    public List<Commentary> commentary;
    public List<Metric> profileMetrics;
}
