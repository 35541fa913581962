/*
 * A drawer panel that shows a titled, editable list of ContentDrawerListItem rows. Its data source
 * depends on setup: a notifications title attaches observers to the user's curator section, a
 * friends title starts a friends section-list request, and a service ID plus page key turn on
 * loading the next page when the list is scrolled to its end. The observer classes and the request
 * callbacks write back into this view's adapter, section and pageKey fields, always on the UI
 * thread. Observers registered here are removed when the view leaves its window.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.model.ConfigSection;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.ContentDrawerListItemHeader;
import flipboard.model.FeedItem;
import flipboard.service.Flap;
import flipboard.service.Flap$SectionListRequest;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.util.Log;
import flipboard.util.Observer;

import java.util.ArrayList;
import java.util.List;

public class ContentDrawerView extends FLRelativeLayout implements AbsListView.OnScrollListener {
    /**
     * Cleared by setEmptyMessage and set again by showLoading.
     */
    public boolean hasContent;
    public ContentDrawerListItemAdapter<ContentDrawerListItem> adapter;
    public EditableListView listView;
    private FLTextIntf titleText;
    public Button actionButton;
    TextView messageView;
    FLBusyView busyView;
    public String title;
    public String subtitle;
    public String serviceId;
    public boolean actionConfigured;
    public boolean actionShown;
    /**
     * Key of the next page to fetch, or null while a fetch runs or when there is nothing more to
     * load. The SectionListPageObserver callback writes it back from the UI thread.
     */
    public volatile String pageKey;
    /**
     * Shared logger for content-drawer classes.
     */
    public static Log log = Log.getLog("contentdrawer");
    /**
     * Curator section observed for notifications, or null when this drawer is not the
     * notifications drawer or once it has been detached.
     */
    Section section;
    Observer<Section, Section.Message, Object> sectionObserver;
    private Observer<User, User.Message, Object> userObserver;

    public ContentDrawerView(Context context) {
        super(context);
        this.hasContent = true;
    }

    public ContentDrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.hasContent = true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        listView = (EditableListView) findViewById(R.id.editable_list_view);
        // The layout may provide the list under either ID; onFinishInflate needs one of the two,
        // or the next line fails.
        if (listView == null) {
            listView = (EditableListView) findViewById(R.id.list_view);
        }
        // The loading view is shown by the list whenever the adapter has no rows.
        listView.setEmptyView(findViewById(R.id.content_drawer_loading));
        messageView = (FLTextView) findViewById(R.id.content_drawer_error_message);
        busyView = (FLBusyView) findViewById(R.id.busy_view);
        adapter = new ContentDrawerListItemAdapter<>((FlipboardActivity) getContext());
        listView.setAdapter(adapter);
        titleText = (FLTextIntf) findViewById(R.id.title_label);
        actionButton = (Button) findViewById(R.id.action_button);
        // After a drag-reorder the rows are redrawn so that each one reflects its new position.
        listView.setDragListener(new EditableListView.DragListener() {
            @Override
            public void onDragEnded(Object item) {
                listView.invalidateViews();
            }
        });
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setPageKey(String pageKey) {
        this.pageKey = pageKey;
        // Scroll listening, and with it paging, starts only once both a service and a page key are
        // known; onScroll checks both again.
        if (serviceId != null && pageKey != null) {
            // Enable some event listeners
            listView.setOnScrollListener(this);
        }
    }

    public void setHasContent(boolean hasContent) {
        this.hasContent = hasContent;
    }

    public final void setHeader(String text, String subText) {
        title = text;
        subtitle = subText;
        if (titleText != null) {
            titleText.setText(text);
        }

        // Notifications set-up runs only once per drawer, because section stays non-null after it.
        // Nothing happens if the user has no curator section.
        if (getResources().getString(R.string.notifications_title).equals(title) && section == null) {
            User user = FlipboardManager.instance.user;
            section = user.getCuratorSection();
            if (section != null) {
                sectionObserver = new NotificationsSectionObserver(this);
                section.addObserver(sectionObserver);
                // The first fetch is started after the observer is registered, so its update
                // messages reach the observer.
                section.fetchNew(true, null, null);
                userObserver = new NotificationsUserObserver(this);
                user.registerObserver(userObserver);
            }
        }

        // Each call with the friends title starts a new request, and its result is merged or set
        // by ContentDrawerSectionListObserver.
        if (getResources().getString(R.string.friends_title).equals(title)) {
            Flap flap = FlipboardManager.instance.getFlap();
            User user = FlipboardManager.instance.user;
            new Flap$SectionListRequest(flap, user).startFriends(new ContentDrawerSectionListObserver(this));
        }
    }

    public void setItems(List<ContentDrawerListItem> items) {
        adapter.setItems(items);
    }

    public final void showActionButton() {
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(R.string.edit);
        actionShown = true;
    }

    public final void configureActionButton() {
        actionConfigured = true;
        actionButton.setVisibility(View.VISIBLE);
        // serviceId must be set before this is called. Google Reader with the config flag on gets
        // a log-in button, and every other service gets sign-out; the listener receives the same
        // flag so it can show the matching dialog.
        boolean googleReaderDisabled = serviceId.equals("googlereader") && FlipboardManager.instance.getConfig().GoogleReaderDisabled;

        if (googleReaderDisabled) {
            actionButton.setText(getContext().getString(R.string.log_in));
        } else {
            actionButton.setText(getContext().getString(R.string.sign_out));
        }
        actionButton.setOnClickListener(new SignOutClickListener(this, googleReaderDisabled));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Both observers are removed here so that they, and through them this view, no longer
        // receive section or user updates.
        if (section != null && sectionObserver != null) {
            section.removeObserver(sectionObserver);
            section = null;
            sectionObserver = null;
        }
        if (userObserver != null) {
            FlipboardManager.instance.user.removeObserver(userObserver);
            userObserver = null;
        }
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        if (serviceId != null && pageKey != null) {
            // A load starts when the last visible row reaches the end, for example first 10 +
            // visible 5 >= total 15; an empty list never triggers it.
            boolean shouldLoad = (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount);
            if (shouldLoad) {
                final String loadingKey = pageKey;
                // Clearing the key first stops later scroll events from starting a second request
                // for the same page; the observer puts the key back on error.
                pageKey = null;
                // The current adapter is captured so the callback updates the adapter in use when
                // the request started.
                final ContentDrawerListItemAdapter adapter = this.adapter;
                adapter.addLoadingIndicator();
                FlipboardManager.instance.getFlap().loadSubsections(FlipboardManager.instance.user, FlipboardManager.instance.getConfigService(serviceId), loadingKey, new SectionListPageObserver(this, adapter, loadingKey));
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}


    /**
     * Shows the busy indicator until the list gets its items or an empty message.
     */
    public final void showLoading() {
        // The message text is cleared so that an earlier empty or error message does not show
        // beside the busy indicator.
        hasContent = true;
        if (messageView != null) {
            messageView.setText(null);
        }
        if (busyView != null) {
            busyView.setVisibility(View.VISIBLE);
        }
    }

    public final void showEmptyMessage() {
        setEmptyMessage(getResources().getString(R.string.content_drawer_empty, true, false));
    }

    public final void setEmptyMessage(final String message) {
        // Posted to the UI thread because observer callbacks can call it from elsewhere.
        FlipboardManager.instance.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                hasContent = false;
                // A null message leaves the current text in place and still marks the drawer as
                // having no content.
                if (message != null) {
                    messageView.setText(message);
                }
                setHasContent(false);
            }
        });
    }

    // Consume all touch events that reach this view
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return true;
    }

    final void setContentDrawerNotificationsItems(List<FeedItem> items) {
        // Notifications can only be rebuilt while a curator section is attached, so calls after
        // detach do nothing.
        if (section != null) {
            Resources resources = getResources();
            buildItems(resources, section, adapter, items);
            // The empty message is set whenever the section has finished, even when rows were
            // built.
            if (section == null || section.isFinished()) {
                showEmptyMessage();
            }
        }
    }

    /**
     * Builds the notifications list: a "shared with you" group, then an "other" group, each
     * starting with a header when peer-to-peer sharing is enabled. Muted items are dropped, and
     * the new list is set on the adapter from the UI thread. For example, with sharing enabled,
     * items A (sharedwith) and B, and an unfinished section, the result is [shared header, A,
     * shared-with-you entry, other header, B, loading row].
     */
    public static void buildItems(Resources resources, Section section, final ContentDrawerListItemAdapter<ContentDrawerListItem> adapter, List<FeedItem> items) {
        ArrayList<ContentDrawerListItem> sharedWithYouItems = new ArrayList<>();
        ArrayList<ContentDrawerListItem> otherItems = new ArrayList<>();

        if (!FlipboardManager.instance.getConfig().DisablePeerToPeerSharing) {
            sharedWithYouItems.add(new ContentDrawerListItemHeader(resources.getString(R.string.shared_with_you), null));
            otherItems.add(new ContentDrawerListItemHeader(resources.getString(R.string.notifications_header_other), null));
        }

        User user = FlipboardManager.instance.user;

        if (items != null) {
            for (FeedItem item : items) {
                // Muting is checked against the remote ID of the notifications section's
                // table-of-contents entry.
                if (!user.isItemMuted(item, section.tocSection.remoteid)) {
                    if (item.notificationType.equals("sharedwith")) {
                        sharedWithYouItems.add(item);
                    } else {
                        otherItems.add(item);
                    }
                }
            }
        }

        ConfigSection sharedWithYou = new ConfigSection();
        sharedWithYou.icon = "content_guide_shared_with_you";
        sharedWithYou.remoteid = "auth/flipboard/curator/magazine/sharedwithyou";
        sharedWithYou.setName(resources.getString(R.string.shared_with_you_section));

        // The user is given a section for the shared-with-you entry if none exists; the new one is
        // marked not loadable and added as pending.
        Section sharedWithYouSection = FlipboardManager.instance.user.findSection("auth/flipboard/curator/magazine/sharedwithyou");
        if (sharedWithYouSection == null) {
            sharedWithYouSection = new Section(sharedWithYou.remoteid, "", null, null, false);
            sharedWithYouSection.loadable = false;
            FlipboardManager.instance.user.addPendingSection(sharedWithYouSection);
        }

        sharedWithYouItems.add(sharedWithYou);

        // A section that is not finished ends the list with a loading row, and that row fetches
        // more notifications; see NotificationsListItem.
        if (!section.isFinished()) {
            otherItems.add(new NotificationsListItem(section));
        }

        List<ContentDrawerListItem> allItems = new ArrayList<>(sharedWithYouItems.size() + otherItems.size());
        // With sharing disabled the whole shared group is left out, including the shared-with-you
        // entry added above.
        if (!FlipboardManager.instance.getConfig().DisablePeerToPeerSharing) {
            allItems.addAll(sharedWithYouItems);
        }
        allItems.addAll(otherItems);

        FlipboardManager.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.setItems(allItems);
            }
        });
    }

}
