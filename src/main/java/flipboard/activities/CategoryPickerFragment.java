/*
 * Hosts the first-launch topic picker: a cloud of topics with a current selection, a search bar
 * that swaps the cloud into search mode, and a done button whose click listener saves or follows
 * the picks. onCreateView wires the views and listeners and sets the minimum selection. Touch
 * listeners enter and leave search mode, onSearchResults turns topic results into topic entries
 * handed to a posted task, and exitSearch restores the selected topics. Usage events are logged on
 * page enter, on pause and for each search; the flags topicsSaved, exitLogged and visibleToUser,
 * shared with the click listener, decide what the exit event reports.
 */
package flipboard.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import flipboard.abtest.testcase.BundledHomeFeedDialogExperiment;
import flipboard.abtest.testcase.BundledHomeFeedOnboarding;
import flipboard.app.R;
import flipboard.gui.FLSearchBar;
import flipboard.gui.FLSearchBar$SearchResultObserver;
import flipboard.gui.FLTextView;
import flipboard.gui.firstrun.CategoryPickerCloud;
import flipboard.gui.firstrun.CategoryPickerCloud$2;
import flipboard.gui.firstrun.FirstRunView$PageType;
import flipboard.model.FirstLaunchTopicInfo$TopicInfo;
import flipboard.model.SearchResultCategory;
import flipboard.model.SearchResultItem;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.usage.UsageEvent;
import flipboard.usage.UsageEvent$CommonEventData;
import flipboard.usage.UsageEvent$EventAction;
import flipboard.usage.UsageEvent$EventCategory;
import flipboard.usage.UsageEvent$MethodEventData;
import flipboard.util.Format;

import java.util.ArrayList;
import java.util.List;

public class CategoryPickerFragment extends FlipboardFragment implements FLSearchBar$SearchResultObserver {
    /**
     * Sections followed by the done button when no listener is set; it decides the last-add flag
     * there and whether onDestroy adds default sections.
     */
    int followedCount;
    /**
     * Set by the done click and cleared at the end of each onPause, so it reports saves made since
     * the last pause.
     */
    boolean topicsSaved;
    /**
     * Once true, onPause stops logging exit events.
     */
    public boolean exitLogged;
    /**
     * When set, the done button hands the topics to it instead of following them here.
     */
    CategoryPickerFragment$CategoryPickerListener listener;
    CategoryPickerCloud cloud;
    FLSearchBar searchBar;
    FLTextView doneButton;
    FLTextView searchHint;
    FLTextView selectionHint;
    boolean existingUser;
    private boolean visibleToUser;
    View.OnClickListener doneClickListener = new CategoryPickerFragment$4(this);

    // Marks the selected topics as saved; used by the done button listener.
    void markTopicsSaved() {
        topicsSaved = true;
    }

    public static CategoryPickerFragment newInstance() {
        return new CategoryPickerFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.category_picker_fragment, container, false);
        cloud = (CategoryPickerCloud) view.findViewById(R.id.category_picker_cloud);
        doneButton = (FLTextView) view.findViewById(R.id.button_done);
        doneButton.setOnClickListener(doneClickListener);
        selectionHint = (FLTextView) view.findViewById(R.id.category_selection_hint);
        cloud.doneButton = doneButton;
        cloud.selectionLabel = selectionHint;
        // Users who already have sections, outside the topic-picker flow, get a plain done button
        // and no minimum, so any selection, even none, can be saved.
        if (FlipboardManager.instance.user.hasSections() && !BundledHomeFeedDialogExperiment.isInTopicPickerFlow()) {
            selectionHint.setText(cloud.getResources().getString(R.string.topic_picker_more_topics_hint));
            doneButton.setBackgroundResource(R.drawable.done_button_background);
            doneButton.setText(cloud.getContext().getString(R.string.done));
            doneButton.setTextColor(cloud.getResources().getColor(R.color.done_button_text));
            cloud.minimumTopicCount = 0;
        } else {
            // Otherwise the hint states the cloud's own minimum count.
            selectionHint.setText(Format.format(cloud.getResources().getString(R.string.topic_picker_minimum_hint, cloud.minimumTopicCount)));
        }

        searchBar = (FLSearchBar) view.findViewById(R.id.search_bar);
        searchHint = (FLTextView) view.findViewById(R.id.search_hint);
        searchBar.setSearchResultObserver(this);
        searchBar.setOnTouchListener(new CategoryPickerFragment$1(this));

        cloud.setOnTouchListener(new CategoryPickerFragment$2(this));

        searchBar.setKeyBoardCloseListener(new CategoryPickerFragment$3(this));

        // The search hint doubles as the cloud's empty-hint view, which exitSearch checks to tell
        // whether search mode is on.
        cloud.emptyHintView = searchHint;
        cloud.emptyHintView.setOnClickListener(new CategoryPickerCloud$2(cloud, searchBar));
        cloud.requestFocus();

        return view;
    }

    /**
     * Leaves search mode if it is on: clears the query, reloads the cloud with the current
     * selection and restores the done button and hint, returning whether it did anything. The null
     * checks let it return false before onCreateView has run.
     */
    public final boolean exitSearch() {
        if (cloud != null && cloud.emptyHintView != null && cloud.emptyHintView.getVisibility() == View.VISIBLE) {
            searchBar.setText("");
            cloud.loadTopics(cloud.getSelectedTopics());
            searchHint.setVisibility(View.GONE);
            doneButton.setVisibility(View.VISIBLE);
            selectionHint.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    @Override
    public final void onSearchResults(List<SearchResultCategory> categories, boolean isOldQuery, long requestTime) {
        // Elapsed milliseconds since the request was sent.
        long duration = System.currentTimeMillis() - requestTime;
        int itemCount = 0;
        int numberCategories = categories.size();
        // Only the first category is checked for the top-result marker.
        boolean topResultOffered = !categories.isEmpty() && categories.get(0).category.contains(SearchResultItem.FEED_TYPE_TOP_RESULT);
        ArrayList<FirstLaunchTopicInfo$TopicInfo> matchingSectionList = new ArrayList<>();

        for (SearchResultCategory searchCategory : categories) {
            // Only topic results count; for example, categories of 1 top result, 4 topics and 2
            // others give itemCount 4 and numberCategories 3.
            if (searchCategory.category.equalsIgnoreCase("topic")) {
                itemCount += searchCategory.searchResultItems.size();
                for (SearchResultItem item : searchCategory.searchResultItems) {
                    final FirstLaunchTopicInfo$TopicInfo topicInfo = new FirstLaunchTopicInfo$TopicInfo();
                    topicInfo.feedType = "topic";
                    topicInfo.remoteid = (String) item.remoteid;
                    topicInfo.sectionTitle = item.title;
                    matchingSectionList.add(topicInfo);
                }
            }
        }

        // Old queries are not logged again, but their results are still posted.
        if (!isOldQuery) {
            logSearchUsage(duration, searchBar.getText().toString(), itemCount, topResultOffered, numberCategories, true);
        }
        FlipboardManager.instance.post(new CategoryPickerFragment$5(this, matchingSectionList, isOldQuery));
    }

    @Override
    public final void onSearchCanceled(long requestTime) {
        // A canceled search is logged as a failure with no items or categories.
        logSearchUsage(System.currentTimeMillis() - requestTime, searchBar.getText().toString(), 0, false, 0, false);
    }

    /**
     * Visibility callback. Showing the page logs an enter event. Hiding it closes the keyboard and
     * leaves search mode, but only while the activity is attached.
     */
    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Read by onPause so exit events are logged only for a shown page.
            visibleToUser = true;
            UsageEvent usageEvent = new UsageEvent(UsageEvent$EventAction.enter, UsageEvent$EventCategory.firstlaunch);
            usageEvent.set(UsageEvent$CommonEventData.type, FirstRunView$PageType.category_selector);
            User user = FlipboardManager.instance.user;
            if (user.isLoggedIn()) {
                usageEvent.set(UsageEvent$CommonEventData.method, UsageEvent$MethodEventData.existing_user);
            } else {
                usageEvent.set(UsageEvent$CommonEventData.method, UsageEvent$MethodEventData.new_user);
            }
            usageEvent.submit();
        } else {
            visibleToUser = false;
            FragmentActivity activity = getActivity();
            if (activity != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                exitSearch();
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // tap_count is the selected-topic count; exitLogged is set only after a save, so while the
        // page is shown each unsaved pause logs an exit with success 0.
        if (visibleToUser && !exitLogged) {
            UsageEvent usageEvent = new UsageEvent(UsageEvent$EventAction.exit, UsageEvent$EventCategory.firstlaunch);
            usageEvent.set(UsageEvent$CommonEventData.type, FirstRunView$PageType.category_selector);
            if (existingUser) {
                usageEvent.set(UsageEvent$CommonEventData.method, UsageEvent$MethodEventData.existing_user);
            } else {
                usageEvent.set(UsageEvent$CommonEventData.method, UsageEvent$MethodEventData.new_user);
            }
            usageEvent.set(UsageEvent$CommonEventData.tap_count, cloud.getSelectedTopics().size());
            usageEvent.set(UsageEvent$CommonEventData.number_items, cloud.getShownItemsCount());
            usageEvent.set(UsageEvent$CommonEventData.success, topicsSaved ? 1 : 0);
            if (topicsSaved) {
                exitLogged = true;
            }
            usageEvent.submit();
        }
        // Reset so a later pause without a new save reports success 0.
        topicsSaved = false;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // followedCount rises only on the direct-follow path, so in the topic-picker flow a user
        // who followed nothing here gets the default sections.
        if (BundledHomeFeedDialogExperiment.isInTopicPickerFlow() && followedCount == 0) {
            BundledHomeFeedOnboarding.addDefaultSections();
        }
        // The flow flag is cleared on every destroy, whatever was followed.
        BundledHomeFeedDialogExperiment.setInTopicPickerFlow(false);
    }

    /**
     * Builds one search receive event tagged as an initial search from the topic picker; success
     * is 1 for results and 0 for cancels.
     */
    private static void logSearchUsage(long duration, String searchTerm, int numberItems, boolean topResultOffered, int numberCategories, boolean success) {
        UsageEvent usageEvent = new UsageEvent(UsageEvent$EventAction.receive, UsageEvent$EventCategory.search);
        usageEvent.set(UsageEvent$CommonEventData.number_items, numberItems);
        usageEvent.set(UsageEvent$CommonEventData.item_type, "initial_search");
        usageEvent.set(UsageEvent$CommonEventData.nav_from, "topic_picker");
        usageEvent.set(UsageEvent$CommonEventData.success, success ? 1 : 0);
        usageEvent.set(UsageEvent$CommonEventData.time_spent, duration);
        usageEvent.set(UsageEvent$CommonEventData.search_term, searchTerm);
        // These two fields use plain string keys rather than common event constants.
        usageEvent.set("top_result_offered", topResultOffered ? 1 : 0);
        usageEvent.set("number_categories", numberCategories);
        usageEvent.submit();
    }
}
