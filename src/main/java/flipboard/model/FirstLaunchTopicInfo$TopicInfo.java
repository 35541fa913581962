package flipboard.model;

import flipboard.json.JsonSerializable;

import java.util.List;

public class FirstLaunchTopicInfo$TopicInfo extends JsonSerializable {
    /**
     * Nested entries form a tree; null marks a leaf.
     */
    public List<FirstLaunchTopicInfo$TopicInfo> children;
    public String feedType;
    public boolean isSelected;
    public String remoteid;
    public String sectionTitle;
}
