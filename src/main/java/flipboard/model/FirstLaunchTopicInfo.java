package flipboard.model;

import flipboard.json.JsonSerializable;

import java.util.List;

/**
 * Topic lists grouped into tranches, plus a tree in topicHierarchy.
 */
public class FirstLaunchTopicInfo extends JsonSerializable {
    public List<FirstLaunchTopicInfo$TopicInfo> alwaysFirstTrancheTopics;
    public List<FirstLaunchTopicInfo$TopicInfo> secondTrancheTopics;
    public List<FirstLaunchTopicInfo$TopicInfo> thirdTrancheTopics;
    public List<FirstLaunchTopicInfo$TopicInfo> topicHierarchy;
}
