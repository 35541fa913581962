/*
 * Binds rows of up to four topic labels for the first-run topic picker list, and grows the list as
 * the user nears its end. getView fills each recycled row from its TopicRow and records every
 * shown id. When getView reaches the fifth-to-last or the last row, it queues children of newly
 * selected topics and random leftover topics into the owning picker's pendingTopics, then measures
 * them, packs them into rows and appends those rows. The click listener toggles a topic in the
 * owner's selectedTopics, pushes it onto or removes it from this adapter's pendingTopics stack,
 * and refreshes the owner's hint, count label and done button. Each label carries its topic as the
 * view tag, and the listener reads it back from there.
 */
package flipboard.gui.firstrun;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.model.FirstLaunchTopicInfo$TopicInfo;
import flipboard.service.FlipboardManager;
import flipboard.util.Format;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Stack;

public class CategoryPickerCloud$CategoryPickerListAdapter extends ArrayAdapter<CategoryPickerCloud$TopicRow> {
    /**
     * When true, getView never appends rows; it is set once, by the constructor.
     */
    boolean loadMoreDisabled;
    /**
     * Ids bound by this adapter, used to keep already displayed children and random topics out of
     * appended rows.
     */
    HashSet<String> shownIds = new HashSet<>();
    List<CategoryPickerCloud$TopicRow> rows;
    /**
     * Highest row position animated so far, so a row animates only when first reached going down,
     * not when scrolling back up.
     */
    int lastAnimatedPosition = -1;
    /**
     * Topics selected since the last load-more pass; the pass drains it with pop, newest first, to
     * pull in their children.
     */
    Stack<FirstLaunchTopicInfo$TopicInfo> pendingTopics = new Stack<>();
    final CategoryPickerCloud owner;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out_quick);
            FirstLaunchTopicInfo$TopicInfo topic = (FirstLaunchTopicInfo$TopicInfo) v.getTag();
            // Membership in the owner's map, keyed by remoteid, decides the toggle; the topic's
            // isSelected flag follows it so bindTopic redraws recycled labels with the right
            // background.
            if (owner.selectedTopics.containsKey(topic.remoteid)) { // unselect topic
                v.setBackgroundResource(R.drawable.grey_blank_topic_bg);
                topic.isSelected = false;
                owner.selectedTopics.remove(topic.remoteid);
                // Removing the topic here keeps its children from being appended once it is
                // unselected.
                pendingTopics.remove(topic);
            } else { // select topic
                v.setBackgroundResource(R.drawable.red_rounded_rect_btn);
                topic.isSelected = true;
                owner.selectedTopics.put(topic.remoteid, topic);
                pendingTopics.add(topic);
            }

            if (owner.emptyHintView != null) {
                if (owner.selectedTopics.isEmpty()) {
                    owner.emptyHintView.setText(owner.getResources().getString(R.string.onboarding_welcome_desc));
                } else {
                    owner.emptyHintView.setText(owner.getResources().getString(R.string.type_topic_hint));
                }
            }
            // Label cases, e.g. with a minimum of 3: one pick shows the count 1, a second shows 2,
            // a third shows the reached message with a fade, and a fourth leaves the text as is.
            // Unselecting back to 3 also leaves it, since isSelected is false and 3 is not below
            // 3; dropping to 2 shows the count again. When the minimum is waived, the count is
            // shown for any non-empty selection.
            if (owner.selectionLabel != null) {
                if (owner.selectedTopics.isEmpty()) {
                    Resources resources = owner.getResources();
                    // An empty selection explains the minimum count, but a user who already has
                    // sections gets the update wording instead.
                    String txt = Format.format(resources.getString(R.string.topic_picker_min_explanation, owner.minimumTopicCount));
                    if (FlipboardManager.instance.user.hasSections()) {
                        txt = resources.getString(R.string.topic_picker_min_explanation_update);
                    }
                    owner.selectionLabel.setText(txt);
                } else if (FlipboardManager.instance.user.isTopicMinimumWaived()) {
                    owner.selectionLabel.setText(Format.format(owner.getResources().getString(R.string.topic_picker_selection_number_explanation), owner.selectedTopics.size()));
                } else if (owner.selectedTopics.size() == 1) {
                    owner.selectionLabel.setText(Format.format(owner.getResources().getString(R.string.topic_picker_selection_number_explanation), 1));
                } else if (owner.selectedTopics.size() == owner.minimumTopicCount && topic.isSelected) {
                    owner.selectionLabel.setText(owner.getResources().getString(R.string.topic_picker_min_explanation_reached));
                    owner.selectionLabel.setAnimation(anim);
                } else if (owner.selectedTopics.size() < owner.minimumTopicCount) {
                    owner.selectionLabel.setText(Format.format(owner.getResources().getString(R.string.topic_picker_selection_number_explanation), owner.selectedTopics.size()));
                }
            }
            if (owner.doneButton != null) {
                // The done button looks enabled once the selection reaches the minimum, and dimmed
                // and transparent below it.
                if (owner.selectedTopics.size() >= owner.minimumTopicCount) {
                    owner.doneButton.setBackgroundResource(R.drawable.white_rounded_rect_btn);
                    owner.doneButton.setTextColor(owner.getResources().getColor(R.color.onboarding_done_btn_enabled));
                } else if (owner.selectedTopics.size() < owner.minimumTopicCount) {
                    owner.doneButton.setTextColor(owner.getResources().getColor(R.color.alpha_50_w));
                    owner.doneButton.setBackgroundColor(owner.getResources().getColor(android.R.color.transparent));
                }
            }
            v.startAnimation(anim);
        }
    };

    public CategoryPickerCloud$CategoryPickerListAdapter(CategoryPickerCloud owner, Context context, List<CategoryPickerCloud$TopicRow> categories, boolean disableLoadMore) {
        super(context, R.layout.topic_picker_list_item, categories);
        this.owner = owner;
        this.rows = categories;
        this.loadMoreDisabled = disableLoadMore;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        flipboard.gui.firstrun.CategoryPickerCloud$Holder viewHolder;
        View layoutView;
        // A recycled row already carries its holder as its tag, and its listeners were attached
        // once, at inflation.
        if (convertView != null) {
            viewHolder = (flipboard.gui.firstrun.CategoryPickerCloud$Holder) convertView.getTag();
            layoutView = convertView;
        } else {
            viewHolder = new flipboard.gui.firstrun.CategoryPickerCloud$Holder();
            ViewGroup content = (ViewGroup) View.inflate(FlipboardApplication.instance, R.layout.topic_picker_list_item, null);
            viewHolder.topic0 = (FLTextView) content.findViewById(R.id.topic_0);
            viewHolder.topic1 = (FLTextView) content.findViewById(R.id.topic_1);
            viewHolder.topic2 = (FLTextView) content.findViewById(R.id.topic_2);
            viewHolder.topic3 = (FLTextView) content.findViewById(R.id.topic_3);
            viewHolder.topic0.setOnClickListener(clickListener);
            viewHolder.topic1.setOnClickListener(clickListener);
            viewHolder.topic2.setOnClickListener(clickListener);
            viewHolder.topic3.setOnClickListener(clickListener);
            content.setTag(viewHolder);
            layoutView = content;
        }

        // All four labels are hidden first because a recycled row may have shown more topics than
        // this row has.
        viewHolder.topic0.setVisibility(View.GONE);
        viewHolder.topic1.setVisibility(View.GONE);
        viewHolder.topic2.setVisibility(View.GONE);
        viewHolder.topic3.setVisibility(View.GONE);
        ArrayList<FirstLaunchTopicInfo$TopicInfo> topics;

        topics = rows.get(position).topics;
        int padding = owner.getResources().getDimensionPixelSize(R.dimen.topic_picker_list_elem_horizontal_padding_x2);
        for (int i = 0; i < topics.size(); i++) {
            FirstLaunchTopicInfo$TopicInfo topic = topics.get(i);
            // Ids go both to this adapter and to the owner, whose set backs getShownItemsCount.
            shownIds.add(topic.remoteid);
            owner.shownTopicIds.add(topic.remoteid);
            if (i == 0) {
                bindTopic((FLTextView) viewHolder.topic0, topic);
                // The first three labels get the post-layout alignment; the fourth is bound
                // without it.
                postLayout(viewHolder.topic0, padding);
            } else if (i == 1) {
                bindTopic((FLTextView) viewHolder.topic1, topic);
                postLayout(viewHolder.topic1, padding);
            } else if (i == 2) {
                bindTopic((FLTextView) viewHolder.topic2, topic);
                postLayout(viewHolder.topic2, padding);
            } else if (i == 3) {
                bindTopic((FLTextView) viewHolder.topic3, topic);
            }
        }
        if (lastAnimatedPosition < position) {
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.topic_row);
            anim.setStartOffset(0);
            anim.setDuration(250);
            layoutView.startAnimation(anim);
            lastAnimatedPosition = position;
        }

        // Load-more fires when the fifth-to-last or the last row is bound, e.g. positions 15 and
        // 19 with 20 rows; once rows are appended the count grows, and both trigger points move
        // down.
        if (!loadMoreDisabled && (position == getCount() - 5 || position == getCount() - 1)) {
            /* pull in children of the selected topics */
            int appended = 0;
            // The cap of 10 is checked only before each pop, so every unshown child of a popped
            // topic is added even if that passes 10.
            for (int i = 0; i < pendingTopics.size() && appended < 10; i++) {
                if (!pendingTopics.isEmpty()) {
                    FirstLaunchTopicInfo$TopicInfo selectedTopic = pendingTopics.pop();
                    List<FirstLaunchTopicInfo$TopicInfo> childTopics = selectedTopic.children;
                    if (childTopics != null && !childTopics.isEmpty()) {
                        for (FirstLaunchTopicInfo$TopicInfo topic : childTopics) {
                            if (!shownIds.contains(topic.remoteid)) { /* topic not already shown */
                                owner.pendingTopics.add(topic); /* append the topic to list of next topics */
                                // Removing the child from remainingTopics keeps the random fill
                                // below from offering it again.
                                owner.remainingTopics.remove(topic); /* remove topic from bottom most list */
                                appended++;
                            }
                        }
                    }
                }
            }
            /* add random topics at bottom of list */
            if (owner.pendingTopics.size() < 22) {
                // The random fill tops the batch up to 22 from the front of the shuffled
                // remainingTopics. E.g. 6 pending with 30 remaining takes the first 16; with only
                // 5 remaining it takes all 5.
                int insufficient = 22 - owner.pendingTopics.size();
                int topicRangeEnd = Math.min(insufficient, owner.remainingTopics.size());
                List<FirstLaunchTopicInfo$TopicInfo> randomCandidate = new ArrayList<>(owner.remainingTopics.subList(0, topicRangeEnd));
                for (FirstLaunchTopicInfo$TopicInfo topic : randomCandidate) {
                    if (!shownIds.contains(topic.remoteid)) {
                        owner.pendingTopics.add(topic);
                    }
                }
                // Every candidate leaves remainingTopics, including ones skipped as already shown,
                // so none of them is offered again.
                owner.remainingTopics.removeAll(randomCandidate);
            }

            if (!owner.pendingTopics.isEmpty()) {
                // Shuffling mixes the children, the third-tranche topics queued by loadTopics and
                // the random ones before they are packed into rows.
                Collections.shuffle(owner.pendingTopics, new Random());
                FlipboardManager.instance.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Measuring with includeAppended false drops topics still in the owner's
                        // pendingSelections, since those already sit at the top. pendingTopics is
                        // cleared only after its rows are built, and addAll extends this adapter's
                        // own list.
                        List<CategoryPickerCloud$ItemInfo> items = owner.measureItems(owner.pendingTopics, false);
                        List<CategoryPickerCloud$TopicRow> nextPage = owner.buildRows(items);
                        owner.pendingTopics.clear();
                        addAll(nextPage);
                    }
                });
            }
        }
        layoutView.setOnClickListener(null);
        return layoutView;
    }

    /**
     * Once the parent is laid out, moves a label left so its edge, measured from the list's left,
     * falls on a multiple of the padding. E.g. with padding 40, parent left 0 and label left 130,
     * the remainder 10 moves the label to 120; a remainder of zero leaves it in place.
     */
    private void postLayout(final View v, final int padding) {
        final View parent = (View) v.getParent();
        parent.post(new Runnable() {
            @Override
            public void run() {
                int left = parent.getLeft();
                int misalignment = (left + v.getLeft()) % padding;
                if (misalignment != 0) {
                    v.layout(v.getLeft() - misalignment, v.getTop(), v.getRight() - misalignment, v.getBottom());
                }
            }
        });
    }

    /**
     * Shows the topic's title in upper case, stores the topic as the tag the click listener reads,
     * and picks the red or grey background from isSelected.
     */
    private static void bindTopic(FLTextView label, FirstLaunchTopicInfo$TopicInfo topic) {
        label.setVisibility(View.VISIBLE);
        label.setText(topic.sectionTitle.toUpperCase());
        label.setTag(topic);
        if (topic.isSelected) {
            label.setBackgroundResource(R.drawable.red_rounded_rect_btn);
        } else {
            label.setBackgroundResource(R.drawable.grey_blank_topic_bg);
        }
    }
}
