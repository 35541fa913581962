/*
 * Holds the topics shown on one list row.
 */
package flipboard.gui.firstrun;

import flipboard.model.FirstLaunchTopicInfo$TopicInfo;

import java.util.ArrayList;

class CategoryPickerCloud$TopicRow { ArrayList<FirstLaunchTopicInfo$TopicInfo> topics;
    final CategoryPickerCloud owner;

    CategoryPickerCloud$TopicRow(CategoryPickerCloud owner, ArrayList topics) {
        this.owner = owner;
        // Copies the list, so the caller may clear and reuse its own.
        this.topics = new ArrayList<>(topics);
    }
}
