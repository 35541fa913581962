/*
 * A ListView that lets a first-run user pick topics from rows of text labels. loadTopics reads the
 * topic data and places the first and second tranches, or a prior selection, at the top. It queues
 * the third tranche in pendingTopics and keeps the shuffled hierarchy with its children in
 * remainingTopics, then showTopics measures each title, packs the widths into rows and installs a
 * new adapter. The adapter later drains pendingTopics and remainingTopics to append rows, and
 * writes picks into selectedTopics, which getSelectedTopics exposes. onFinishInflate must run
 * before loadTopics is given selections, because it creates pendingSelections.
 */
package flipboard.gui.firstrun;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ListView;

import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.gui.section.ListSingleThreadWrapper;
import flipboard.model.FirstLaunchTopicInfo;
import flipboard.model.FirstLaunchTopicInfo$TopicInfo;
import flipboard.service.FlCrashListener;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.AndroidUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.hockeyapp.android.ExceptionHandler;

public class CategoryPickerCloud extends ListView {
    public List<FirstLaunchTopicInfo$TopicInfo> visibleTopics = new ArrayList<>(); // top of list
    List<FirstLaunchTopicInfo$TopicInfo> remainingTopics; // bottom of list
    List<FirstLaunchTopicInfo$TopicInfo> pendingTopics; // right after top of list

    public FLTextView doneButton;
    /**
     * Read from the manager's config on inflate; the adapter compares the selection size against
     * it.
     */
    public int minimumTopicCount;
    public FLTextView selectionLabel;
    public FLTextView emptyHintView;
    public CategoryPickerCloud$CategoryPickerListAdapter adapter;
    /**
     * Keyed by remoteid and changed by the adapter's click listener.
     */
    Map<String, FirstLaunchTopicInfo$TopicInfo> selectedTopics = new HashMap<>();
    /**
     * list of the user's section ids. Topics with these ids are not shown.
     */
    private HashSet<String> subscribedIds = new HashSet<>();
    /**
     * Prior selections not already among the visible topics; loadTopics puts them at the top, and
     * measureItems skips them when building appended rows.
     */
    private Map<String, FirstLaunchTopicInfo$TopicInfo> pendingSelections;
    /**
     * Used only by the debug duplicate check, and cleared right after it.
     */
    private Map<String, String> topicTitles;
    /**
     * Accumulates across adapters, unlike each adapter's own shownIds.
     */
    HashSet<String> shownTopicIds = new HashSet<>();

    public CategoryPickerCloud(Context context) {
        super(context);
    }

    public CategoryPickerCloud(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CategoryPickerCloud(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.setDivider(null);
        pendingSelections = new HashMap<>();
        minimumTopicCount = FlipboardManager.instance.getConfig().MinimumTopicPickerCount;
        // Raising friction by 1.8 makes flings stop sooner.
        setFriction(ViewConfiguration.getScrollFriction() * 1.8f);
        loadTopics(null);
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.topic_row);
        // Rows start their animation half an animation length apart.
        this.setLayoutAnimation(new LayoutAnimationController(anim, 0.5f));

    }

    private View.OnTouchListener touchListener;

    @Override
    public void setOnTouchListener(View.OnTouchListener l) {
        // The listener is stored rather than handed to the view, so dispatchTouchEvent can pass it
        // every event while the list still handles the event; the listener's return value is
        // ignored.
        touchListener = l;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (touchListener != null) {
            touchListener.onTouch(this, e);
        }
        return super.dispatchTouchEvent(e);
    }

    /**
     * helper variables to track attach-detach cycles.
     */
    int attachCount = 0;
    int detachCount = 0;
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachCount++;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Counted before super is called, so the report includes this detach.
        detachCount++;
        try {
            super.onDetachedFromWindow();
        } catch (IllegalArgumentException e) {
            // report the failure with the attach/detach counts instead of crashing
            ExceptionHandler.saveException(new IllegalArgumentException("java.lang.IllegalArgumentException: The observer is null. (caught)"), new FlCrashListener()
            {
                @Override
                                        public final String getDescription() {
                    StringBuilder sb;
                    sb = new StringBuilder(super.getDescription()).append("\n\n");

                    sb.append("view_id = ").append(getResources().getResourceName(getId())).append("\n\n");
                    sb.append("attachCount = ").append(attachCount).append("detachCount = ").append(detachCount).append("\n\n");
                    return sb.toString();
                }
            });
        }
    }

    /**
     * A failed read is only printed, and a null result leaves every list untouched.
     */
    public final void loadTopics(Map<String, FirstLaunchTopicInfo$TopicInfo> selected) {
        FirstLaunchTopicInfo data = null;
        try {
            data = FlipboardManager.instance.getFirstLaunchTopicInfo();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (data != null) {
            // Fresh lists are made on each call, but visibleTopics and subscribedIds keep their
            // contents; visibleTopics is cleared below.
            remainingTopics = new ListSingleThreadWrapper<>(new ArrayList<FirstLaunchTopicInfo$TopicInfo>());
            pendingTopics = new ArrayList<>();
            topicTitles = new HashMap<>();
            registerTopics(data.alwaysFirstTrancheTopics);
            registerTopics(data.secondTrancheTopics);
            registerTopics(data.thirdTrancheTopics);
            registerTopics(data.topicHierarchy);
            topicTitles.clear();
            List<FirstLaunchTopicInfo$TopicInfo> second;

            // With prior selections, the current visible topics keep their order and take the
            // selected state, and selections not among them go in front. E.g. visible [A, B, C]
            // with selected {B, X}: B takes isSelected from the map, X stays in pendingSelections,
            // and the list becomes [X, A, B, C].
            if (selected != null && !selected.isEmpty()) {
                second = new ArrayList<>(visibleTopics);
                visibleTopics.clear();
                pendingSelections.putAll(selected);
                for (FirstLaunchTopicInfo$TopicInfo info : second) {
                        if (pendingSelections.containsKey(info.remoteid)) {
                            info.isSelected = pendingSelections.get(info.remoteid).isSelected;
                            pendingSelections.remove(info.remoteid);
                        }
                }
                second.addAll(0, pendingSelections.values());
            } else {
                visibleTopics.clear();
                // Without selections, the first tranche keeps its order and the second tranche,
                // shuffled in place, follows it.
                visibleTopics.addAll(data.alwaysFirstTrancheTopics);
                second = data.secondTrancheTopics;
                Collections.shuffle(second, new Random());
            }
            visibleTopics.addAll(second);

            pendingTopics.addAll(data.thirdTrancheTopics);

            // Each hierarchy topic and its children go into the bottom pool.
            for (FirstLaunchTopicInfo$TopicInfo info : data.topicHierarchy) {
                remainingTopics.add(info);
                if (info.children != null) {
                    remainingTopics.addAll(info.children);
                }
            }

            // Subscribed ids are gathered before showTopics so that measureItems can drop them.
            if (FlipboardManager.instance.user.hasSections()) {
                for (Section section : FlipboardManager.instance.user.sections) {
                    subscribedIds.add(section.tocSection.remoteid);
                }
            }
            Collections.shuffle(remainingTopics, new Random());
            // includeFollowed true skips the pendingSelections filter so prior selections show at
            // the top, and append false leaves load-more on.
            showTopics(visibleTopics, true, false);
        }
    }

    /**
     * Only in debug builds: walks the topics and their children, and throws on any id or title
     * repeated across every list registered since loadTopics reset the map.
     */
    private void registerTopics(List<FirstLaunchTopicInfo$TopicInfo> info) {
        if (FlipboardManager.instance.debugBuild) {
            for (FirstLaunchTopicInfo$TopicInfo topic : info) {
                if (topicTitles.containsKey(topic.remoteid) || topicTitles.containsValue(topic.sectionTitle)) {
                    throw new IllegalStateException("Duplicate topic");
                }
                topicTitles.put(topic.remoteid, topic.sectionTitle);
                if (topic.children != null && !topic.children.isEmpty()) {
                    registerTopics(topic.children);
                }
            }
        }
    }

    /**
     * Packs measured items greedily into rows of at most three. Each item costs its width plus
     * twice the padding again, measured against the screen width minus twice the padding. E.g.
     * screen 1080, padding 20, items of width 300: the line is 1040 and each item costs 340, so
     * three fit (leaving 700, 360, then 20), and the fourth starts a new row with 700 left. An
     * item whose cost alone reaches the line width is dropped, and input order is kept.
     */
    final List<CategoryPickerCloud$TopicRow> buildRows(List<CategoryPickerCloud$ItemInfo> items) {
        List<CategoryPickerCloud$TopicRow> rows = new ArrayList<>();

        int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.topic_picker_list_elem_horizontal_padding_x2);
        int anchorWidth = AndroidUtil.getScreenWidth() - horizontalPadding * 2;
        int availableWidth = anchorWidth;

        ArrayList<FirstLaunchTopicInfo$TopicInfo> rowTopics = new ArrayList<>();
        for (CategoryPickerCloud$ItemInfo item : items) {
            availableWidth -= item.width + horizontalPadding * 2;
            if (availableWidth > 0 && rowTopics.size() < 3) {
                rowTopics.add(item.topic);
            } else {
                rows.add(new CategoryPickerCloud$TopicRow(this, rowTopics));
                // TopicRow copies its list, so clearing rowTopics doesn't empty the row just
                // added.
                rowTopics.clear();
                availableWidth = anchorWidth - (item.width + horizontalPadding * 2);
                if (availableWidth > 0) {
                    rowTopics.add(item.topic);
                }
            }
        }

        // The last partial row is added after the loop.
        if (!rowTopics.isEmpty()) {
            rows.add(new CategoryPickerCloud$TopicRow(this, rowTopics));
        }
        return rows;
    }


    /**
     * Replaces the adapter on each call, so its shownIds and animation state start over; the third
     * argument becomes the adapter's load-more switch, and true turns appending off.
     */
    public final void showTopics(List<FirstLaunchTopicInfo$TopicInfo> topics, boolean includeFollowed, boolean append) {
        List<CategoryPickerCloud$ItemInfo> sorted = measureItems(topics, includeFollowed);
        List<CategoryPickerCloud$TopicRow> rows = buildRows(sorted);
        adapter = new CategoryPickerCloud$CategoryPickerListAdapter(this, getContext(), rows, append);
        setAdapter(adapter);
    }

    /**
     * Returns the live map the adapter changes, not a copy.
     */
    public Map<String, FirstLaunchTopicInfo$TopicInfo> getSelectedTopics() {
        return selectedTopics;
    }

    public int getShownItemsCount() {
        return shownTopicIds.size();
    }

    /**
     * Measures each title's natural width with an unattached label inflated from the list-element
     * layout, then adds twice the padding. Topics with no title or a subscribed id are left out,
     * and so are ids in pendingSelections when includeAppended is false; the rest keep their
     * order.
     */
    final List<CategoryPickerCloud$ItemInfo> measureItems(List<FirstLaunchTopicInfo$TopicInfo> topics, boolean includeAppended) {
        FLTextView measuringView = (FLTextView) LayoutInflater.from(getContext()).inflate(R.layout.topic_picker_list_elem, this, false);
        List<CategoryPickerCloud$ItemInfo> result = new ArrayList<>();
        int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.topic_picker_list_elem_horizontal_padding_x2);
        for (FirstLaunchTopicInfo$TopicInfo topic : topics) {
            CategoryPickerCloud$ItemInfo info = new CategoryPickerCloud$ItemInfo(this);
            FirstLaunchTopicInfo$TopicInfo selectionInfo = null;
            if (!includeAppended && pendingSelections != null && !pendingSelections.isEmpty()) {
                selectionInfo = pendingSelections.get(topic.remoteid);
            }
            if (topic == null || topic.sectionTitle == null || subscribedIds.contains(topic.remoteid) || selectionInfo != null) {
                continue;
            }
            measuringView.setText(topic.sectionTitle);
            int wspec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int hspec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            measuringView.measure(wspec, hspec);
            info.width = measuringView.getMeasuredWidth() + horizontalPadding * 2;
            info.topic = topic;
            result.add(info);

        }
        return result;
    }
}
