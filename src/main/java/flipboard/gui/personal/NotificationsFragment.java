/*
 * Shows the signed-in user's notifications from their curator section, or a create-account and
 * sign-in prompt for an anonymous user, inside a FrameLayout whose child can be swapped later.
 * createContentView picks the layout; for a real account it registers this fragment on the section
 * through loadSection and starts a fetch. notify then rebuilds the list through populateItems on
 * each END_UPDATE, and populateItems splits the items into a shared-with-you group and the rest
 * before posting the combined list to the UI thread. Taps go through onItemClick, which opens a
 * section or pushes a SocialCardFragment, and onDestroy removes the observers added by onCreate
 * and loadSection.
 */
package flipboard.gui.personal;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import flipboard.activities.CreateAccountActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.FlipboardFragment;
import flipboard.activities.GenericFragmentActivity;
import flipboard.activities.LoginActivity;
import flipboard.activities.SocialCardFragment;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.ContentDrawerListItemAdapter;
import flipboard.gui.FLTextView;
import flipboard.model.ConfigSection;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.ContentDrawerListItemHeader;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.util.Callback;
import flipboard.util.Observer;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the user's notifications, or a login prompt when the user is not signed in.
 */
public class NotificationsFragment extends FlipboardFragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, Observer {
    /**
     * This class only sets it to true, when a social card opens while the root screen uses tabs.
     */
    public boolean showingInTab;

    /**
     * Reassigned on every content build. It is null when the user has no curator section, and then
     * no adapter or list wiring is done.
     */
    private Section notificationsSection;
    /**
     * True while this fragment is registered on the section, so onDestroy unregisters only when
     * needed.
     */
    private boolean observingSection = false;
    /**
     * Id of the first item as of the latest END_UPDATE, or the empty string when the section held
     * no items.
     */
    private String lastItemId;

    /**
     * Root container; its content view is recreated when a Flipboard account is created.
     */
    FrameLayout rootFrame;

    /**
     * These three are set only when the notifications layout is inflated, and stay null while only
     * the login prompt has been shown.
     */
    ListView listView;
    FLTextView emptyStateText;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Created on each content build that finds a curator section; the runnable posted by
     * populateItems writes into it.
     */
    ContentDrawerListItemAdapter<ContentDrawerListItem> adapter;

    /**
     * Non-null only while the login prompt is the current content.
     */
    private AccountLoginViewClickHandler accountLoginHandler;
    /**
     * Created together with the fragment, so onCreate and onDestroy add and remove the same
     * instance.
     */
    private NotificationsFragment$SectionsAndAccountObserver sectionsAndAccountObserver = new NotificationsFragment$SectionsAndAccountObserver(this);


    // Starts listening for account changes.
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with removeObserver in onDestroy.
        FlipboardManager.instance.addObserver(sectionsAndAccountObserver);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The frame is kept in rootFrame so that the account-created observer can replace its
        // child without recreating the fragment's view.
        rootFrame = new FrameLayout(getActivity());
        rootFrame.addView(createContentView(inflater, rootFrame));
        return rootFrame;
    }

    /**
     * Creates and returns the content view
     */
    View createContentView(LayoutInflater inflater, ViewGroup container) {
        // There are three cases: no user gives null, an anonymous user gets the login prompt, and
        // any other user gets the notification list.
        User user = FlipboardManager.instance.user;
        View view;
        if (user != null) {
            if (!user.isAnonymous()) {
                view = inflater.inflate(R.layout.notifications_fragment, container, false);
                // Injection has to come before the swipe-layout calls, because it assigns
                // swipeRefreshLayout, listView and emptyStateText.
                ButterKnife.inject(this, view);
                swipeRefreshLayout.setEnabled(true);
                swipeRefreshLayout.setOnRefreshListener(this);
                // The same brand color fills all four spinner slots, so the indicator shows a
                // single color.
                swipeRefreshLayout.setColorScheme(R.color.brand_red, R.color.brand_red, R.color.brand_red, R.color.brand_red);

                notificationsSection = FlipboardManager.instance.user.getCuratorSection();
                // The adapter has to exist before loadSection and populateItems, because the
                // runnable that populateItems posts calls adapter.setItems. populateItems shows
                // the items the section already holds, and the fetch refreshes them on END_UPDATE.
                if (notificationsSection != null) {
                    adapter = new ContentDrawerListItemAdapter<ContentDrawerListItem>((FlipboardActivity) getActivity());
                    loadSection();
                    populateItems(notificationsSection);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(this);
                }
                // Drops any handler left over from an earlier login prompt.
                accountLoginHandler = null;
            } else {
                view = inflater.inflate(R.layout.notifications_login_prompt, container, false);
                ((FLTextView) view.findViewById(R.id.login_prompt_message)).setText(FlipboardApplication.instance.getString(R.string.notifications_empty));
                // A new handler is injected so the two buttons start activities through this
                // fragment.
                accountLoginHandler = new AccountLoginViewClickHandler();
                ButterKnife.inject(accountLoginHandler, view);
            }
        } else {
            view = null;
        }
        return view;
    }

    /**
     * Builds two groups of rows. The first is a shared-with-you header, the "sharedwith" items and
     * a link row; the second is a notifications header, the other items and an optional loading
     * row. Views are touched only through the posted runnable, so notify can call this on whatever
     * thread the section reports on.
     */
    private void populateItems(final Section section) {
        final Resources resources = FlipboardApplication.instance.getResources();
        boolean showEmptyState;
        List<FeedItem> items = section.items;
        final List<ContentDrawerListItem> hiddenItems = new java.util.ArrayList<ContentDrawerListItem>();
        final List<ContentDrawerListItem> allItems = new ArrayList<ContentDrawerListItem>();

        // With peer-to-peer sharing disabled, neither header is added and the whole shared group
        // is left out at the end.
        if (!FlipboardManager.instance.getConfigSetting().DisablePeerToPeerSharing) {
            hiddenItems.add(new ContentDrawerListItemHeader(resources.getString(R.string.shared_with_you), null));
            allItems.add(new ContentDrawerListItemHeader(resources.getString(R.string.notifications_title), null));
        }

        User user = FlipboardManager.instance.user;
        if (items != null) {
            for (FeedItem item : items) {
                // Muted items are skipped, and every other item goes into exactly one group
                // according to its notificationType.
                if (!user.isItemMuted(item, section.tocSection.remoteid)) {
                    // The hidden group is still built when sharing is disabled, but it is never
                    // added to the list.
                    if (item.notificationType.equals("sharedwith")) {
                        hiddenItems.add(item);
                    } else {
                        allItems.add(item);
                    }
                }
            }
        }

        // Link row to the shared-with-you magazine, rebuilt on every call.
        ConfigSection sharedWithYou = new ConfigSection();
        sharedWithYou.icon = "content_guide_shared_with_you";
        sharedWithYou.remoteid = "auth/flipboard/curator/magazine/sharedwithyou";
        sharedWithYou.setName(resources.getString(R.string.shared_with_you_section));

        // The matching section is added to the user only when a lookup by its remote id finds
        // none, and it is kept out of the table of contents.
        if(FlipboardManager.instance.user.findSection("auth/flipboard/curator/magazine/sharedwithyou") == null) {
            Section sharedWithYouSection = new Section("auth/flipboard/curator/magazine/sharedwithyou", "", null, null, false);
            sharedWithYouSection.shownInToc = false;
            FlipboardManager.instance.user.addSection(sharedWithYouSection, null);
        }

        // Added after the shared items, so the link row always ends the shared group.
        hiddenItems.add(sharedWithYou);

        if (!section.isFinished()) {
            // Loading row that requests more items when the list displays it
            allItems.add(new NotificationsFragment$2(this, section));
        }
        // The list is empty when it holds only the header, or nothing when sharing is disabled. A
        // loading row adds to the count, so no empty message appears while more items may still
        // arrive.
        showEmptyState = allItems.size() == (FlipboardManager.instance.getConfigSetting().DisablePeerToPeerSharing ? 0 : 1);

        // With sharing enabled, the shared group comes first. For example, a header, 2 shared
        // items and the link row, then a header and 3 items, gives 9 rows.
        final List<ContentDrawerListItem> listItems = new ArrayList<ContentDrawerListItem>(hiddenItems.size() + allItems.size());
        if(!FlipboardManager.instance.getConfigSetting().DisablePeerToPeerSharing) {
            listItems.addAll(hiddenItems);
        }
        listItems.addAll(allItems);

        // For example, with sharing enabled, no items and a finished section, allItems holds only
        // the header, so its size 1 equals 1 and the empty text is shown.
        final boolean finalShowEmptyState = showEmptyState;
        // The list, the flag and the resources are captured now; the adapter and the empty text
        // are reached only when the runnable runs on the UI thread.
        FlipboardManager.instance.postOnUiThread(new NotificationsFragment$3(this, listItems, finalShowEmptyState, resources));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Calling getItemType on the loading row also starts another fetch of more items.
        ContentDrawerListItem item = (ContentDrawerListItem) parent.getAdapter().getItem(position);
        int itemType = item.getItemType();
        // Disabled items and items of type 1 or 12 do nothing when tapped.
        if (!item.isDisabled() && itemType != 1 && itemType != 12) {
            // Type 4 items are treated as ConfigSection, and the new section is added to the user
            // before its intent is built.
            if (itemType == 4) {
                ConfigSection configSection = (ConfigSection) item;
                Section section = new Section(configSection);
                FlipboardManager.instance.user.addSection(section, null);
                FragmentActivity activity = getActivity();
                // Without an activity nothing is started, but the section has already been added
                // to the user.
                if (activity != null) {
                    Bundle args = new Bundle();
                    args.putString("source", "userSectionList");
                    Intent intent = section.getIntent(activity, args);
                    startActivity(intent);
                }
            } else {

                // Every other type is treated as a FeedItem notification.
                FeedItem notification = (FeedItem) item;
                // A non-follow notification that refers to other items opens a social card for the
                // first referred item. Other notifications open their first section link, if they
                // have one.
                if (!notification.notificationType.equals("follow") && notification.referredByItems != null && !notification.referredByItems.isEmpty()) {

                    // Without a section link the card has no section; a reply needs none.
                    FeedSectionLink sectionLink = notification.sectionLinks != null && !notification.sectionLinks.isEmpty() ? notification.sectionLinks.get(0) : null;
                    FeedItem feedItem = notification.referredByItems.get(0);
                    Section section = sectionLink != null ? new Section(sectionLink) : null;
                    SocialCardFragment flipFragment = new SocialCardFragment();
                    flipFragment.setItem(feedItem);
                    flipFragment.section = section;
                    flipFragment.openedFromNotification = true;
                    flipFragment.setTheme(R.style.SocialCard);
                    // In tab mode the card is flagged as being in a tab, and this fragment records
                    // that through showingInTab.
                    if (FlipboardManager.instance.getRootScreenStyle() == FlipboardManager.RootScreenStyle.TAB) {
                        flipFragment.inTab = true;
                        showingInTab = true;
                    } else {
                        flipFragment.inTab = false;
                    }

                    FlipboardActivity activity = (FlipboardActivity) getActivity();
                    // The commit happens only while the activity is resumed, so a tap that arrives
                    // after a pause opens nothing rather than committing after the state has been
                    // saved.
                    if (activity != null && activity.resumed) {
                        // The card is added on top in fragment_container with a back-stack entry
                        // named "social_card", so Back removes the card and shows this list again.
                        getFragmentManager().beginTransaction()
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                .add(R.id.fragment_container, flipFragment)
                                .addToBackStack("social_card")
                                .commit();
                    }
                } else if (notification.sectionLinks != null && !notification.sectionLinks.isEmpty()) {
                    FeedSectionLink sectionLink = notification.sectionLinks.get(0);
                    Section section = new Section(sectionLink);
                    FlipboardManager.instance.user.addSection(section, null);
                    Bundle args = new Bundle();
                    // These extras tag the opened section with where it was opened from.
                    args.putString("source", "contentGuide");
                    args.putString("rootGroupIdentifier", "notifications");
                    Intent intent = section.getIntent(getActivity(), args);
                    startActivity(intent);
                }
            }
        }

    }

    // Stops observing the notifications section and account changes.
    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Only unregisters when loadSection registered this fragment and notify has not already
        // removed it.
        if (observingSection) {
            FlipboardManager.instance.user.getCuratorSection().removeObserver(this);
            observingSection = false;
        }
        FlipboardManager.instance.removeObserver(sectionsAndAccountObserver);
    }

    @Override
    public void notify(Object sender, Object msg, Object arg) {
        // This fragment registers only on the curator section through loadSection, so the sender
        // is cast to Section.
        final Section section = (Section) sender;
        Section.Message message = (Section.Message) msg;
        List<FeedItem> items = section.getItems();
        boolean isFinishMessage = message == Section.Message.END_UPDATE
                || message == Section.Message.EXCEPTION
                || message == Section.Message.RELOGIN;

        // Observation ends only when a finishing message arrives and the section reports itself
        // finished; otherwise paging updates keep coming.
        if (isFinishMessage && section.isFinished()) {
            section.removeObserver(this);
            observingSection = false;
        }

        // Every message that comes with items, not only END_UPDATE, passes them to
        // FlipboardManager.
        if (items != null && !items.isEmpty()) {
            FlipboardManager.instance.processNotificationItems(section, items);
        }

        String nextUpdateFirstItemId;
        if (items != null && !items.isEmpty()) {
            nextUpdateFirstItemId = items.get(0).id;
        } else {
            nextUpdateFirstItemId = "";
        }

        // Only END_UPDATE rebuilds the list. EXCEPTION and RELOGIN can end observation but leave
        // the list and the spinner as they were.
        if (message == Section.Message.END_UPDATE) {
            populateItems(section);
            lastItemId = nextUpdateFirstItemId;

            // The spinner is stopped through a posted runnable, and only when a refresh is
            // showing.
            if (swipeRefreshLayout.isRefreshing() && swipeRefreshLayout.isRefreshing()) {
                FlipboardManager.instance.postOnUiThread(new NotificationsFragment$4(this));
            }
        }
    }

    @Override
    public void onRefresh() {
        // notify stops the spinner when this fetch's END_UPDATE arrives.
        loadSection();
    }

    private void loadSection() {
        // The observer is registered before the fetch starts, so no update from this fetch is
        // missed.
        notificationsSection.addObserver(this);
        observingSection = true;
        // With no callback, the results arrive only through notify.
        notificationsSection.fetchNew(true, (Callback) null, (Bundle) null);
    }

    /**
     * A helper method for other Fragments, Views
     * or Activities to open notifications.
     *
     * @param activity Activity used to start the notifications screen.
     */
    public static void openNotifications(Activity activity) {
        Intent intent = new Intent(activity, GenericFragmentActivity.class);
        // The two extras choose the fragment and the title that GenericFragmentActivity shows.
        intent.putExtra("fragment_type", 1);
        intent.putExtra("fragment_title", activity.getString(R.string.notifications_title));
        activity.startActivity(intent);

        // Clear the unread notifications badge count.
        final User user = FlipboardManager.instance.user;
        // Observers hear about it only when the count actually changes, for example from 3 to 0; a
        // count that is already zero sends nothing.
        if (user.unreadCount != 0) {
            user.unreadCount = 0;
            user.notifyObservers(User.Message.UNREAD_NOTIFICATIONS_UPDATED, null);
        }
    }

    /**
     * An inner, non-static class, so its click methods can use the fragment's getActivity and
     * startActivity. Its injector binds the prompt's two buttons to these methods.
     */
    class AccountLoginViewClickHandler {
        @OnClick(R.id.login_prompt_create_account)
        void onClickCreateAccount(View view) {
            Intent intent = new Intent(getActivity(), CreateAccountActivity.class);
            startActivity(intent);
        }

        @OnClick(R.id.login_prompt_sign_in)
        void onClickLogin(View view) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }
    }

}
