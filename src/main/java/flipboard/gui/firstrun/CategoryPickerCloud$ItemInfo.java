/*
 * Pairs a topic with its measured label width, padding included, for packing into rows.
 */
package flipboard.gui.firstrun;

import flipboard.model.FirstLaunchTopicInfo$TopicInfo;

class CategoryPickerCloud$ItemInfo { FirstLaunchTopicInfo$TopicInfo topic;
    int width;
    final CategoryPickerCloud owner;
    
    CategoryPickerCloud$ItemInfo(CategoryPickerCloud owner) {
        this.owner = owner;
    }
}
