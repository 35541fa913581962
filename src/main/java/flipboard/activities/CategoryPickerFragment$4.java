/*
 * Click handler for the done button. It checks the selection against the cloud's minimum, marks
 * the topics saved, shows a confirmation and turns each selected topic into a FirstRunSection.
 * These go to the fragment's listener if one is set; otherwise the user follows them directly and
 * the activity finishes.
 */
package flipboard.activities;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import flipboard.abtest.testcase.BundledHomeFeedDialogExperiment;
import flipboard.app.R;
import flipboard.gui.FLToast;
import flipboard.model.FirstLaunchTopicInfo$TopicInfo;
import flipboard.model.FirstRunSection;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.usage.UsageEvent$FollowFrom;
import flipboard.util.AndroidUtil;
import flipboard.util.Format;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

class CategoryPickerFragment$4 implements View.OnClickListener {
    final CategoryPickerFragment fragment;

    CategoryPickerFragment$4(CategoryPickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        User user = FlipboardManager.instance.user;
        // Kept on the fragment so onPause can report the user as existing or new.
        this.fragment.existingUser = user.isLoggedIn() && !BundledHomeFeedDialogExperiment.isInTopicPickerFlow();

        Collection<FirstLaunchTopicInfo$TopicInfo> selectedTopics = this.fragment.cloud.getSelectedTopics().values();
        // When onCreateView set the minimum to 0, this check can never be true; below the minimum,
        // existing users get no toast and the click does nothing.
        if (selectedTopics.size() < this.fragment.cloud.minimumTopicCount) {
            if (!this.fragment.existingUser) {
                String selectionHintString = this.fragment.getResources().getString(R.string.topic_picker_minimum_hint, this.fragment.cloud.minimumTopicCount);
                selectionHintString = Format.format(selectionHintString);
                FLToast.showText((FlipboardActivity) this.fragment.getActivity(), selectionHintString);
            }
        } else {
            this.fragment.markTopicsSaved();
            // 0 means no message: logged-in users get the saved text, and others get the followed
            // text only when the manager's flag is on.
            int msgTextId = 0;
            if (user.isLoggedIn()) {
                msgTextId = R.string.topics_saved_message;
            } else if (FlipboardManager.instance.showFollowingMessage) {
                msgTextId = R.string.topics_followed_message;
            }
            if (msgTextId != 0) {
                AndroidUtil.showMessage((FlipboardActivity) this.fragment.getActivity(), this.fragment.getResources().getString(msgTextId));
            }

            Set<FirstRunSection> topics = new HashSet<>();
            int position = 0;
            for (FirstLaunchTopicInfo$TopicInfo topicInfo : selectedTopics) {
                FirstRunSection topic = new FirstRunSection();
                topic.title = topicInfo.sectionTitle;
                topic.remoteid = topicInfo.remoteid;
                // Positions count up from 0 in the order the selected values are iterated.
                topic.position = String.valueOf(position);
                topic.feedType = topicInfo.feedType;
                topics.add(topic);
                position++;
            }

            if (this.fragment.listener != null) {
                this.fragment.listener.onTopicsSelected(topics, v);
            } else {
                for (FirstRunSection topic : topics) {
                    // The third argument is true only while followedCount equals topics.size() -
                    // 1; starting from 0 with 3 topics, the checks are 0, 1 and 2 against 2, so
                    // only the last add passes true.
                    user.addSectionWithOptions(new Section(topic, topic.title), true, this.fragment.followedCount == topics.size() - 1, UsageEvent$FollowFrom.topic_picker);
                    this.fragment.followedCount++;
                }

                FragmentActivity activity = this.fragment.getActivity();
                if (activity != null) {
                    // In the topic-picker flow the account-creation screen is started before this
                    // activity finishes.
                    if (BundledHomeFeedDialogExperiment.isInTopicPickerFlow()) {
                        this.fragment.startActivity(new Intent(activity, CreateAccountActivity.class));
                    }
                    activity.finish();
                }
            }
        }
    }
}
