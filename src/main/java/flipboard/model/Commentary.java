/*
 * One comment record bound from JSON by field name. CommentaryResult.getComments keeps only
 * records whose type is null or "comment".
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

import java.util.List;

/**
 * One comment (or conversation thread) on an item or magazine. dateCreated is in seconds.
 */
public class Commentary extends JsonSerializable {
    public String id;
    public String type;
    public String text;
    public String service;
    public String userid;
    public String authorUsername;
    public String authorDisplayName;
    public Image authorImage;
    /**
     * Because the value is in seconds, multiply it by 1000 before using it as Java milliseconds.
     */
    public long dateCreated;
    public int commentCount;
    public boolean canDelete;
    public List<FeedSectionLink> sectionLinks;
}
