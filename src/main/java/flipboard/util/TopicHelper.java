/*
 * Finds the topic an item is tagged with. It scans the item's own section links, then falls back
 * to its primary item's links.
 */
package flipboard.util;

import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;

/**
 * The topic tag of an item.
 */
public class TopicHelper {

    /**
     * The first topic among the section links of the item, else of its primary item; null when
     * neither links a topic.
     */
    public static FeedSectionLink getRelatedTopic(FeedItem item) {
        FeedSectionLink topic = findTopic(item);
        // Compared by identity: the fallback runs only when the primary item is a different
        // object.
        if (topic == null && item.getPrimaryItem() != item) {
            topic = findTopic(item.getPrimaryItem());
        }
        return topic;
    }

    private static FeedSectionLink findTopic(FeedItem item) {
        if (item != null && item.sectionLinks != null) {
            for (FeedSectionLink link : item.sectionLinks) {
                // Null links and topic links without a remoteid are skipped; the first qualifying
                // link in list order wins.
                if (link != null && link.isTopic() && link.remoteid != null) {
                    return link;
                }
            }
        }
        return null;
    }
}
