/*
 * Puts the topics found by a search into the fragment's topic cloud. The visible list and the
 * drawn topics are replaced together.
 */
package flipboard.activities;

import flipboard.model.FirstLaunchTopicInfo$TopicInfo;

import java.util.List;

/**
 * Shows the topics found by a search in the cloud, on the main thread. Results of an older query
 * that arrive after the user has left search are dropped.
 */
class CategoryPickerFragment$5 implements Runnable {
    final CategoryPickerFragment fragment;
    final List<FirstLaunchTopicInfo$TopicInfo> topics;
    final boolean isOldQuery;

    CategoryPickerFragment$5(CategoryPickerFragment fragment, List<FirstLaunchTopicInfo$TopicInfo> topics, boolean isOldQuery) {
        this.fragment = fragment;
        this.topics = topics;
        this.isOldQuery = isOldQuery;
    }

    @Override
    public void run() {
        // A null cloud means there is no view to fill. If an old query arrives while the bar is
        // empty, the user has already cleared the search, so its results would overwrite the
        // normal topics.
        if (fragment.cloud == null || (isOldQuery && fragment.searchBar.getText().length() == 0)) {
            return;
        }
        // Clearing before adding makes visibleTopics hold exactly the results, not the results
        // added to the topics shown before.
        fragment.cloud.visibleTopics.clear();
        fragment.cloud.visibleTopics.addAll(topics);
        // Search results are shown as they are, without the load-more rows of the picker.
        fragment.cloud.showTopics(topics, true, true);
    }
}
