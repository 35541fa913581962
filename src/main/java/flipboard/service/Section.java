package flipboard.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import flipboard.activities.SectionTabletActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.io.ItemCache;
import flipboard.io.NetworkManager;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.Commentary;
import flipboard.model.ConfigSection;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.ContentDrawerListItemSection;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.FirstRunSection;
import flipboard.model.Image;
import flipboard.model.SearchResultItem;
import flipboard.model.SectionListItem;
import flipboard.model.SidebarGroup;
import flipboard.model.SidebarGroup$RenderHints;
import flipboard.model.TocSection;
import flipboard.model.UserService;
import flipboard.util.Callback;
import flipboard.util.DuplicateOccurrenceLog;
import flipboard.util.Format;
import flipboard.util.JavaUtil;
import flipboard.util.Log;
import flipboard.util.Observable;
import flipboard.util.ProcrastinatingTimerTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A section of content the user can read.
 */
public class Section extends Observable<Section, Section.Message, Object> implements DatabaseRow {
    static final Log log = Log.getLog("section");

    /**
     * Messages a section sends to its observers.
     */
    public enum Message {
        IN_PROGRESS, NEW_TOC_ITEM, NEW_SIDEBAR_DATA, END_UPDATE, RELOGIN, EXCEPTION, ACCEPT_INVITE, NEW_COVER_ITEM
    }

    public static String densityHigh = "highDensity";
    public static String densityLow = "lowDensity";
    public static String densitySmart = "smartDensity";

    /**
     * The row id of this section in the sections table.
     */
    public int databaseId;
    public boolean loadable = true;
    public FeedItem tocItem;
    /**
     * The item of type "sectionCover" among the items of this section.
     */
    public FeedItem coverItem;
    /**
     * Whether the section has reached the end of its feed.
     */
    boolean endOfFeed;
    /**
     * The strategy reported by the last update.
     */
    public String strategy;
    public boolean visible;
    /**
     * True if the items of this section must not be unloaded.
     */
    boolean retainItems;
    /**
     * The list of items in current section, loaded from the item cache on demand.
     */
    public List<FeedItem> items;
    /**
     * The timestamp of the last time this section's items changed.
     */
    public long lastUpdateTime;
    /**
     * The descriptor of this section.
     */
    public TocSection tocSection;
    /**
     * The current position of this section in the TOC
     */
    public int position;
    public long lastAccessTime;
    public boolean stale;
    public String extraTag;
    public boolean endUpdatePending;
    public List<Commentary> contributors;
    private boolean needsSave;
    public boolean actionRefresh;
    public boolean googleReader;
    public boolean sidebarComplete;
    boolean reloginRequested;
    private boolean local;
    // true while this section is being updated
    public AtomicBoolean inProgress;
    // if true, then this section is not allowed to load more content
    public boolean frozenForLoadMore;
    public final DuplicateOccurrenceLog debugLog = new DuplicateOccurrenceLog();
    public Section$Meta meta;
    /**
     * Set when the section should be fetched again; cleared once an update request takes it.
     */
    public boolean needsUpdate;
    /**
     * Set while a refresh of this section waits for its end of stream.
     */
    public boolean refreshPending;
    /**
     * False for sections the user follows without seeing them in the table of contents.
     */
    public boolean shownInToc = true;

    public final static String coverStoriesRemoteId = String.valueOf("auth/flipboard/coverstories");

    private boolean sameAuthor;
    private ProcrastinatingTimerTask metaSaveTask;
    private User user;
    private Set<FeedItem> extraItems;
    private List<FeedItem> pendingSidebarItems;

    /**
     * When tocSection is null an empty descriptor is created, so tocSection is never null after
     * construction. A missing service falls back to the remote id, and googleReader is set only
     * for the exact service "googlereader".
     */
    public Section(TocSection tocSection) {
        this.tocSection = tocSection == null ? new TocSection() : tocSection;
        inProgress = new AtomicBoolean();
        meta = new Section$Meta();
        if (this.tocSection.service == null) {
            this.tocSection.service = this.tocSection.remoteid;
        }
        googleReader = this.tocSection.service != null && this.tocSection.service.equals("googlereader");
    }

    /**
     * The section's own prominence override takes precedence, and the user's state value is used
     * only when the section has none.
     */
    public final String getProminenceType() {
        String prominenceType = tocSection.prominenceOverrideType;
        if (prominenceType == null) {
            prominenceType = FlipboardManager.instance.user.getUserState().state.data.prominenceOverrideType;
        }
        return prominenceType;
    }

    /**
     * Creates a Section with the given descriptor values.
     *
     * @param remoteid    the unique remote ID of the section
     * @param title       the title of the section
     * @param service     the service of the section
     * @param image       the URL of the image to display
     * @param isPrivate   true if the section is private
     */
    public Section(String remoteid, String title, String service, String image, boolean isPrivate) {
        // Delegating with a null descriptor gives a fresh TocSection, which the fields below then
        // fill in.
        this((TocSection) null);
        tocSection.remoteid = remoteid;
        tocSection.title = tocSection.sectionTitle = title;
        tocSection.setImage(image);
        tocSection._private = isPrivate;
        // setService replaces a null service with "twitter" and keeps googleReader consistent with
        // the service.
        setService(service);
        debugLog.sectionId = tocSection.remoteid;
    }

    /**
     * Creates a Section from a search result.
     *
     * @param item the search result to create the section from
     */
    public Section(SearchResultItem item) {
        this((TocSection) null);
        tocSection.remoteid = String.valueOf(item.remoteid);
        tocSection.title = item.title;
        tocSection.sectionTitle = item.title;
        tocSection.description = item.description;
        tocSection.setImage(item.imageURL);
        tocSection.service = item.service;
    }

    /**
     * Creates a Section from a content drawer section.
     *
     * @param tocSection the content drawer section carrying the section's information
     */
    private Section(ContentDrawerListItemSection tocSection) {
        this((TocSection) null);
        this.tocSection.remoteid = String.valueOf(tocSection.remoteid);
        this.tocSection.unreadRemoteid = tocSection.unreadRemoteid;
        this.tocSection.description = tocSection.description;
        this.tocSection.title = tocSection.title;
        this.tocSection.sectionTitle = tocSection.sectionTitle != null ? tocSection.sectionTitle : this.tocSection.title;
        this.tocSection.icon = tocSection.icon;
        this.tocSection.setImage(tocSection.imageURL);
        this.tocSection._private = tocSection._private;
        this.tocSection.showLogotypeImage = tocSection.showLogotypeImage;
        this.tocSection.enumerated = tocSection.enumerated;
        setService(tocSection.service);
        debugLog.sectionId = this.tocSection.remoteid;
    }

    /**
     * Creates a Section from a feed section link.
     */
    public Section(FeedSectionLink link) {
        this((TocSection) null);
        tocSection.remoteid = link.remoteid;
        tocSection.title = tocSection.sectionTitle = link.title;
        tocSection.setImage(link.getImage());
        tocSection._private = link._private;
        tocSection.isFollowingAuthor = link.isFollowingAuthor;
        tocSection.userid = link.userID;
        tocSection.description = link.description;
        tocSection.feedType = link.feedType;
        // metaChanged runs before setService here, so the scheduled meta save can see the service
        // value from before it is set.
        metaChanged();
        setService(link.service);
        debugLog.sectionId = tocSection.remoteid;
    }

    /**
     * Creates a Section from a first run section entry.
     */
    public Section(FirstRunSection firstRunSection, String title) {
        this((TocSection) null);
        tocSection.remoteid = firstRunSection.remoteid;
        tocSection.title = tocSection.sectionTitle = title;
        tocSection.setImage(firstRunSection.imageURL);
        // The service is fixed to "twitter" and setService is not called, so googleReader keeps
        // the value computed from the empty descriptor in the delegated constructor.
        tocSection.service = "twitter";
        tocSection.description = firstRunSection.description;
        tocSection._private = false;
        tocSection.feedType = firstRunSection.feedType;
        metaChanged();
        debugLog.sectionId = tocSection.remoteid;
    }

    /**
     * Creates a Section representing a user service.
     */
    public Section(UserService userService) {
        this((TocSection) null);
        tocSection.remoteid = tocSection.service = userService.service;
        tocSection.title = tocSection.sectionTitle =
                FlipboardManager.instance.getConfigService(String.valueOf(userService.service)).getName();
        tocSection.setImage(userService.getProfileImage());
        tocSection._private = true;
        setService(userService.service);
        debugLog.sectionId = tocSection.remoteid;
    }

    /**
     * Creates a Section from a config section.
     */
    public Section(ConfigSection configSection) {

        // The cast selects the private ContentDrawerListItemSection constructor, which copies the
        // drawer fields and applies setService.
        this((ContentDrawerListItemSection) configSection);
        if (tocSection.service == null) {
            tocSection.service = "twitter";
        }
        debugLog.sectionId = tocSection.remoteid;
    }

    /**
     * Creates a Section that corresponds to this account.
     */
    public Section(Account account) {
        this((TocSection) null);
        UserService userService = account.userService;
        if (userService != null) {
            // The remote id comes from the profile section when there is one; otherwise it is the
            // service name.
            tocSection.remoteid = userService.profileSection != null ? userService.profileSection.remoteid : userService.service;
            tocSection.title = account.getName();
            tocSection.setImage(userService.getProfileImage());
            tocSection._private = true;
        } else {
            // This branch runs only when account.userService is null, so the getProfileImage call
            // below it dereferences null.
            tocSection.remoteid = tocSection.service = account.getService();
            tocSection.title = account.getName();
            tocSection.setImage(account.userService.getProfileImage());
            tocSection._private = true;
        }
        debugLog.sectionId = tocSection.remoteid;
    }

    /**
     * Creates a Section that contains a single feed item.
     *
     * @param item the feed item
     */
    public Section(FeedItem item) {
        // The single item's id becomes the remote id of a private section. The section is local,
        // so it is never refreshed or fetched, and endOfFeed is true.
        this(item.id, null, item.service, null, true);
        this.items = new ArrayList<>();
        this.items.add(item);
        endOfFeed = true;
        debugLog.startEntry();
        debugLog.append("Create synthetic feed with single item: EOF = true\n");
        local = true;
        debugLog.sectionId = tocSection.remoteid;
    }

    /**
     * Creates a fake section
     */
    public Section(FeedItem refItem, FeedItem authorItem) {
        this(refItem.id, refItem.title, refItem.service, authorItem.authorImage != null ? authorItem.authorImage.getImage() : null, false);
        // Items are copied into a new list, but the item objects are shared with refItem. Filling
        // in a missing sourceURL therefore also changes refItem's children.
        items = new ArrayList<>(refItem.items);
        for (FeedItem item : items) {
            if (item.sourceURL == null) {
                item.sourceURL = refItem.sourceURL;
            }
        }
        endOfFeed = true;
        debugLog.startEntry();
        debugLog.append("Create fake section from album items: EOF = true\n");
        local = true;
    }

    /**
     * Builds a section from a database row. With no descriptor bytes, the row keeps an empty
     * descriptor and the meta is marked modified so that it gets rewritten.
     */
    public Section(DatabaseHandler c) {
        this((TocSection) null);
        databaseId = c.getInt("id");
        byte[] data = c.getBytes("descriptor");
        boolean parseJSON = data != null;
        if (parseJSON) {
            tocSection = JsonSerializationWrapper.fromBytes(data, TocSection.class);
            if (tocSection.sectionTitle == null) {
                tocSection.sectionTitle = tocSection.title;
            }
            setService(tocSection.service);
        }
        System.out.println("Parsed section " + tocSection.title + ", private: " + tocSection._private);

        byte[] tocItemBytes = c.getBytes("tocItem");
        if (tocItemBytes != null) {
            setTocItem(JsonSerializationWrapper.fromBytes(tocItemBytes, FeedItem.class));
        }
        // An older row may have no remote id, so the service name is used as the remote id.
        if (tocSection.remoteid == null) {
            tocSection.remoteid = tocSection.service;
        }
        position = c.getInt("pos");

        byte[] metaData = c.getBytes("metaData");
        if (metaData != null) {
            // Meta is parsed only when the metaData column has a value; otherwise the default
            // Section$Meta created in the delegated constructor is kept.
            meta = JsonSerializationWrapper.fromBytes(metaData, Section$Meta.class);
        }
        if (!parseJSON) {
            meta.modified = true;
        }
    }

    void setService(String service) {
        tocSection.service = service != null ? service : "twitter";
        // The argument is tested here, not the stored value, so a null service becomes "twitter"
        // while googleReader stays false.
        googleReader = service != null && service.equals("googlereader");
    }

    /**
     * Gets the title of this section to display in the UI.
     *
     * @return the display title of this section
     */
    public final String getDisplayTitle() {
        // Cover stories always use a fixed localized resource title, whatever the descriptor says.
        if (isCoverStories()) {
            return FlipboardApplication.instance.getResources().getString(R.string.cover_stories);
        } else if (tocSection.sectionTitle != null) {
            return tocSection.sectionTitle;
        } else if (tocSection.title != null) {
            return tocSection.title;
        }
        return null;
    }

    public final boolean isPublic() {
        // A null visibility counts as public.
        return tocSection.magazineVisibility == null || tocSection.magazineVisibility.equals("public");
    }

    /**
     * For a group, the TOC item is its first child, followed down through nested groups. An empty
     * or null-item group is kept as the TOC item itself.
     */
    public final void setTocItem(FeedItem tocItem) {
        // step down through groups to their first item
        while (true) {
            this.tocItem = tocItem;
            if (tocItem == null || tocItem.type == null || !tocItem.type.equals("group") ||
                    tocItem.items == null || tocItem.items.isEmpty()) {
                return;
            }
            tocItem = tocItem.items.get(0);
        }
    }

    /**
     * coverItem must not be null, and its type must be non-null, or the equals call throws.
     */
    public final void setCoverItem(FeedItem coverItem) {
        this.coverItem = coverItem;
        // force the cover type and fill in the cover image if not set
        if (!this.coverItem.type.equals("sectionCover")) {
            this.coverItem.type = "sectionCover";
        }
        if (this.coverItem.coverImage == null) {
            this.coverItem.coverImage = this.coverItem.getImage();
        }
    }

    public final boolean isEmpty() {
        // A stale section is empty. A section without a TOC item is also empty, unless a relogin
        // was requested.
        return stale || (tocItem == null && !reloginRequested);
    }

    public final void setPlaceHolder(boolean isPlaceholder) {
        if (meta.isPlaceHolder != isPlaceholder) {
            meta.isPlaceHolder = isPlaceholder;
            metaChanged();
        }
    }

    /**
     * Sets whether the section is visible. Hiding the section marks it as stale.
     *
     * @param sectionVisible true to make section visible
     */
    public final void setVisible(boolean sectionVisible) {
        // Only the change to hidden sets stale. Showing the section again does not clear it.
        if (visible != sectionVisible) {
            if (!sectionVisible) {
                stale = true;
            }
            visible = sectionVisible;
        }
    }

    public final boolean hasSidebar() {
        // A sidebar exists only when some group has items and a render hint of type "sidebar".
        for (SidebarGroup group : meta.sidebarGroups) {
            if (group.items == null || group.items.isEmpty()) {
                continue;
            }
            for (SidebarGroup$RenderHints renderHints : group.renderHints) {
                if (renderHints != null && renderHints.type != null && renderHints.type.equals("sidebar")) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean isFinished() {
        return endOfFeed || frozenForLoadMore;
    }

    public final boolean hasItems() {
        List<FeedItem> localItems = items;
        return localItems != null && !localItems.isEmpty();
    }

    /**
     * Items being replaced are kept in extraItems so findItemById can still resolve them. The new
     * list is a CopyOnWriteArrayList copy, so callers may iterate it while updates run. A null
     * argument unloads the items.
     */
    public final void setItems(List<FeedItem> items) {
        debugLog.startEntry();
        debugLog.append("setItems() called\n");
        if (items != null) {
            debugLog.append("\titems.size(): ").append(items.size()).append("\n");
        } else {
            debugLog.append("Setting null items");
        }
        if (this.items != null) {
            debugLog.append("\tSection.items.size(): ").append(this.items.size()).append("\n");
        } else {
            debugLog.append("\tSection.items is null: ").append("\n");
        }
        addPendingItems(this.items);
        this.items = (items != null) ? new CopyOnWriteArrayList<>(items) : null;
        updateSameAuthor();
    }

    /**
     * extraItems is replaced by a new set, never changed in place, so iterations already holding
     * the old set are unaffected. Duplicates collapse by FeedItem equality.
     */
    final void addPendingItems(List<FeedItem> items) {
        if (items != null && !items.isEmpty()) {
            Set<FeedItem> merged = new HashSet<>();
            if (extraItems != null) {
                merged.addAll(extraItems);
            }
            merged.addAll(items);
            extraItems = merged;
        }
    }

    /**
     * Loads items lazily from the cache, applies any cached sidebar items, and picks a TOC item if
     * none is set.
     */
    public final List<FeedItem> getItems() {
        if (items == null) {
            items = ItemCache.loadSection(this);
            for (FeedItem item : items) {
                if (item.type != null && item.type.equals("sidebar")) {
                    updateSidebar(item, null);
                }
            }
            if (tocItem == null) {
                pickTocItem(null);
            }
        }
        return items;
    }

    /**
     * Unloads the items of this section when it has fewer observers than needed to keep them,
     * unless the items are retained, this is cover stories or an update is in progress.
     */
    public final void unloadItems() {
        // extraItems is dropped even when unloading is skipped.
        extraItems = null;
        if (retainItems || isCoverStories() || inProgress.get()) {
            return;
        }
        // More observers are tolerated for saved sections. A visible saved section unloads with
        // fewer than 2 observers, a hidden saved one with fewer than 3, and an unsaved one only
        // with none.
        int minRecent = (isSaved()) ? (visible ? 2 : 3) : 1;
        List<FeedItem> localItems = items;
        if (localItems != null && observers.length < minRecent) {
            // Pending changes are written before the items are dropped, because getItems reloads
            // them from the cache.
            saveChanges();
            setItems(null);
            // endOfFeed is cleared because the reloaded items may need more pages fetched again.
            endOfFeed = false;
            debugLog.startEntry();
            debugLog.append("unloadItems(): EOF = false\n");
        }
    }

    public final FeedItem findItemById(String id) {
        // Makes sure items are loaded, so the loop below does not see null.
        getItems();
        FeedItem found = null;
        for (FeedItem item : items) {
            found = findItemInTree(item, id);
            if (found != null) {
                break;
            }
        }
        if (found == null && extraItems != null) {
            for (FeedItem item : extraItems) {
                found = findItemInTree(item, id);
                if (found != null) {
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Walks activity items through refersTo until a group or a leaf is reached. Non-group items
     * search only their direct children; groups recurse.
     */
    private FeedItem findItemInTree(FeedItem item, String id) {
        while (!item.isGroup()) {
            if (item.id != null && item.id.equals(id)) {
                return item;
            }
            if (item.getPrimaryItem().id != null && item.getPrimaryItem().id.equals(id)) {
                return item.getPrimaryItem();
            }
            if (item.getPrimaryItem().getOriginal().id != null && item.getPrimaryItem().getOriginal().id.equals(id)) {
                return item.getPrimaryItem().getOriginal();
            }
            if (item.items != null && !item.items.isEmpty()) {
                for (FeedItem i : item.items) {
                    if (i.id != null && i.id.equals(id)) {
                        return i;
                    }
                }
                // Once a non-group item has children, only those children are checked, and an item
                // that refers elsewhere is not followed.
                return null;
            }
            if (!item.isActivityItem()) {
                return null;
            }
            // activity items are searched through the item they refer to
            item = item.refersTo;
        }
        if (item.id != null && item.id.equals(id)) {
            return item;
        }
        if (item.items != null) {
            for (FeedItem refItem : item.items) {
                FeedItem itemById = findItemInTree(refItem, id);
                if (itemById != null) {
                    return itemById;
                }
            }
        }
        return null;
    }

    public final void reset() {
        // Does nothing while an update is running, so the update's results are not mixed with a
        // cleared state.
        if (!inProgress.get()) {
            if (items != null) {
                // A null item list stays null, which leaves it unloaded, rather than becoming
                // empty.
                items = new ArrayList<>();
            }
            tocItem = null;
            meta.sidebarGroups = new ArrayList<>(4);
            pickTocItem(null);
            ItemCache.removeSection(this);
        }
    }

    @Override
    public final int getDatabaseId() {
        return databaseId;
    }

    @Override
    public final String getTableName() {
        return "sections";
    }

    final User getUser() {
        if (user == null) {
            user = FlipboardManager.instance.user;
        }
        return user;
    }

    public final boolean isRefreshable() {
        return !local && loadable;
    }

    /**
     * @return true if the section is saved in the database
     */
    public final boolean isSaved() {
        // Row id 0 means the section has not been stored.
        return databaseId != 0;
    }

    public final boolean isFollowed() {
        return isSaved() || tocSection.isFollowingAuthor;
    }

    public final boolean isCoverStories() {
        // Reference check first; the equals branch below caches the constant, so later calls take
        // this path.
        if (coverStoriesRemoteId == tocSection.remoteid) {
            return true;
        }
        if (coverStoriesRemoteId.equals(tocSection.remoteid)) {
            // share the constant instance so later checks match by reference
            tocSection.remoteid = coverStoriesRemoteId;
            return true;
        }
        return false;
    }

    /**
     * Returns true if remoteId matches the remote ID or unread remote ID of this section,
     * either directly or with an "auth/" prefix added to it.
     */
    public final boolean matchesRemoteId(String remoteId) {
        // Fast path
        boolean result = remoteId.equals(tocSection.remoteid) || remoteId.equals(tocSection.unreadRemoteid);
        if (!result) {
            // Try adding auth
            if (!remoteId.startsWith("auth/")) {
                // For example, "twitter" is also tried as "auth/twitter". An id that already
                // starts with "auth/" is not prefixed again.
                String authId = "auth/" + remoteId;
                result = authId.equals(tocSection.remoteid) || authId.equals(tocSection.unreadRemoteid);
            }
        }
        return result;
    }

    public final boolean matchesLink(FeedSectionLink feedSectionLink) {
        return feedSectionLink != null && feedSectionLink.remoteid != null && matchesRemoteId(feedSectionLink.remoteid);
    }

    /**
     * Sets the in-progress flag and notifies the observers if it changed.
     *
     * @param isInProgress true if an update is in progress
     *
     * @return true if the status changed
     */
    public final boolean setInProgress(boolean isInProgress) {
        // getAndSet makes the check and the set one atomic step, so observers are notified once
        // per real change.
        if (inProgress.getAndSet(isInProgress) == isInProgress) {
            return false;
        }
        // When debug logging is on, the call stack that cleared the flag is recorded.
        if (!isInProgress && DuplicateOccurrenceLog.enabled) {
            debugLog.startEntry();
            debugLog.append("Stack Trace");
            RuntimeException e = new RuntimeException();
            e.fillInStackTrace();
            StackTraceElement[] stackTrace = e.getStackTrace();
            int idx = 1;
            for (StackTraceElement stackTraceElement : stackTrace) {
                debugLog.append("\n\t").append(idx++).append(": ").append(stackTraceElement.toString());
            }
            debugLog.append("\n");
        }
        notifyObservers(Section.Message.IN_PROGRESS, isInProgress);
        return true;
    }


    public final Intent getIntent(Context context, Bundle contentDiscoveryData) {
        boolean needsServiceLogin = false;
        // A login service with no account for the user opens the login screen instead of the
        // section.
        if (FlipboardManager.instance.isLoginService(tocSection.remoteid)) {
            if (getUser().getAccount(tocSection.remoteid) == null) {
                needsServiceLogin = true;
            }
        }

        if (needsServiceLogin) {
            Intent intent = new Intent(context, ServiceLoginActivity.class);
            intent.putExtra("service", tocSection.remoteid);
            intent.putExtra("extra_content_discovery_from_source", "usageSocialLoginOriginTOC");
            return intent;
        }

        // proceed with starting the section normally
        return createIntent(context, tocSection.remoteid, contentDiscoveryData);
    }

    public static Intent createIntent(Context context, String sectionId, Bundle contentDiscoveryData) {
        Intent intent = new Intent(context, SectionTabletActivity.class);
        intent.putExtra("sid", sectionId);
        intent.putExtra("extra_intent_start_time", System.currentTimeMillis());
        if (contentDiscoveryData != null) {
            intent.putExtra("extra_content_discovery_from_source", contentDiscoveryData);
        }
        return intent;
    }

    /**
     * Sends a request to Flipboard for new or recently updated items in this section.
     *
     * @return true if the request started
     */
    public final boolean fetchNew(boolean isInteractive, Callback<Object> callback, Bundle contentDiscoveryData) {
        debugLog.startEntry();
        debugLog.append("fetchNew()").append("\n\t")
                .append("FlipboardManager.instance.feedsFrozen(): ").append(FlipboardManager.instance.feedsFrozen()).append("\n\t")
                .append("NetworkManager.instance.onDemand(): ").append(NetworkManager.instance.onDemand()).append("\n\t")
                .append("isInteractive: ").append(isInteractive).append("\n\t")
                .append("isLocal(): ").append(local).append("\n");
        // No request is made while feeds are frozen, when a non-interactive call comes while the
        // network is on demand, or for local sections.
        if (FlipboardManager.instance.feedsFrozen() ||
                (!isInteractive && NetworkManager.instance.onDemand()) ||
                local) {
            return false;
        }
        Flap$UpdateRequest r = FlipboardManager.instance.getFlap().createUpdateRequest(getUser(), isInteractive);
        debugLog.startEntry();
        // addSection returns false when this section is already being fetched, so no duplicate
        // request is queued.
        if (r.addSection(this, null, contentDiscoveryData)) {
            if (callback != null) {
                r.callback = callback;
            }
            debugLog.append("fetchNew request started")
                    .append("\n\tisInteractive: ").append(isInteractive)
                    .append("\n\tsuppressUsage: ").append("\n");
            r.enqueue();
            return true;
        } else {
            debugLog.append("fetchNew cancelled because we're already fetching");
            return false;
        }
    }

    /**
     * Sends a request to Flipboard for older items in this section, starting from the given
     * page key or from the page key of the last item.
     *
     * @return true if fetching more was allowed
     */
    public final boolean fetchMore(boolean isInteractive, final String startFrom, Bundle contentDiscoveryData) {
        debugLog.startEntry();
        debugLog.append("fetchMore()").append("\n\t")
                .append("FlipboardManager.instance.feedsFrozen(): ").append(FlipboardManager.instance.feedsFrozen()).append("\n\t")
                .append("frozenForLoadMore: ").append(frozenForLoadMore).append("\n\t")
                .append("actionRefresh: ").append(actionRefresh).append("\n\t")
                .append("NetworkManager.instance.onDemand(): ").append(NetworkManager.instance.onDemand()).append("\n\t")
                .append("isInteractive: ").append(isInteractive).append("\n\t")
                .append("isLocal(): ").append(local).append("\n");
        // This returns true for local sections even though nothing is fetched; it only reports
        // that loading more was allowed.
        if (FlipboardManager.instance.feedsFrozen() ||
                frozenForLoadMore ||
                actionRefresh ||
                (!isInteractive && NetworkManager.instance.onDemand())) {
            return false;
        }
        if (!local) {
            Flap$UpdateRequest r = FlipboardManager.instance.getFlap().createUpdateRequest(getUser(), isInteractive);
            String pageKey = startFrom;
            List<FeedItem> localItems = items;
            // Without an explicit start, paging continues from the page key of the last loaded
            // item.
            if (pageKey == null && localItems != null && localItems.size() > 0) {
                pageKey = localItems.get(localItems.size() - 1).getPageKey();
            }
            debugLog.startEntry();
            if (r.addSection(this, pageKey, contentDiscoveryData)) {
                debugLog.append("fetchMore request started")
                        .append("\n\tisInteractive: ").append(isInteractive)
                        .append("\n\tpageKey: ").append(pageKey == null ? "null" : pageKey).append("\n");
                r.enqueue();
            } else {
                debugLog.append("fetchMore request cancelled, because we're already fetching");
            }
        }
        return true;
    }

    /**
     * Tries to pick a TOC item for this section. When the TOC item changes, the given runnable
     * is run. If the items are not loaded yet, they are loaded first in a task.
     */
    public final void pickTocItem(final Runnable runnable) {
        final List<FeedItem> localItems = items;
        if (localItems != null) {
            for (FeedItem item : localItems) {
                // item.id is a String and databaseId is an int, so this equality is always false
                // and the loop is never cut short here.
                if (item.id != null && item.id.equals(databaseId)) {
                    break;
                }
                if (pickTocItemFrom(item, runnable)) {
                    return;
                }
            }
            // Reached when no candidate was found. An existing TOC item is cleared, and observers
            // are told there is no TOC item.
            if (tocItem != null) {
                // no suitable item found, so drop the old TOC item
                setTocItem(null);
                markDirty(true);
                if (runnable != null) {
                    runnable.run();
                }
                notifyObservers(Section.Message.NEW_TOC_ITEM, null);
            }
        } else {
            // we need to load items
            FlipboardManager.instance.postTask("Section:pickTOCItem", new Section$1(this, runnable));
        }
    }

    final boolean pickTocItemFrom(FeedItem item, final Runnable runnable) {
        // Covers, sidebars, id-less items and muted items are skipped. Groups are searched
        // depth-first in order.
        if (item == null || item.type == null || item.type.equals("sectionCover") ||
                item.type.equals("sidebar") || item.id == null) {
            return false;                       // keep looking for TOC
        } else if (belongsToFlipboard(item)) {
            return false;                       // keep looking for TOC
        } else if (item.isGroup()) {
            // original item was a group, so check items of group
            for (int j = 0; j < item.items.size(); j++) {
                if (pickTocItemFrom(item.items.get(j), runnable)) {
                    return true;
                }
            }
            return false;                       // keep looking for TOC
        } else {
            // only consider as table of contents item if it has an image or text
            if (ItemDisplayUtil.getDisplayTitle(item) != null || item.getImageUrl() != null) {
                final FeedItem oldTocItem = tocItem;
                setTocItem(item);
                // The callback, the notification and the dirty mark happen only when the TOC item
                // actually changes.
                if (oldTocItem == null || !oldTocItem.equals(item)) {
                    if (runnable != null) {
                        runnable.run();
                    }
                    notifyObservers(Section.Message.NEW_TOC_ITEM, tocItem);

                    markDirty(true);
                }
                return true; // no need to keep looking for TOC
            }
            return false;
        }
    }

    /**
     * Returns true if the given section has the same remote ID as this object.
     *
     * @param section a section object
     * @return true if both sections have the same remoteId.
     */
    public final boolean isSameSection(Section section) {
        return JavaUtil.isEqual(tocSection.remoteid, section.tocSection.remoteid);
    }


    public final boolean belongsToFlipboard(FeedItem item) {
        return getUser().isItemMuted(item, String.valueOf(tocSection.remoteid));
    }

    public final void markDirty(boolean needsSave) {
        lastUpdateTime = System.currentTimeMillis();
        this.needsSave = needsSave;
    }

    public final void saveChanges() {
        // Meta goes to the user's section storage through a background task; the items go to the
        // item cache. Each flag is cleared after its save has been started.
        if (meta.modified) {
            FlipboardManager.instance.postTask("Section:saveChanges", new Section$2(this));
            meta.modified = false;
        }
        if (needsSave) {
            ItemCache.saveSection(this);
            needsSave = false;
        }
    }

    /**
     * Records whether all items have the same authorUsername, and takes the first item of
     * type sectionCover as the cover item.
     */
    final void updateSameAuthor() {
        // An empty or null item list counts as same-author. The coverItem is replaced only when a
        // sectionCover item exists.
        sameAuthor = true;
        final List<FeedItem> localItems = items;
        if (localItems != null) {
            String authorUsername = null;
            FeedItem localCoverItem = null;
            for (FeedItem item : localItems) {
                // item.type must be non-null for every item.
                if (item.type.equals("sectionCover") && localCoverItem == null) {
                    localCoverItem = item;
                }
                FeedItem original = item.getPrimaryItem();
                // The first item sets the reference author. If its author is null, the next item
                // becomes the reference. A later null or different author ends the scan.
                if (authorUsername == null) {
                    authorUsername = original.authorUsername;
                    continue;
                }
                if (original.authorUsername == null || !authorUsername.equals(original.authorUsername)) {
                    sameAuthor = false;
                    break;
                }
            }
            if (localCoverItem != null) {
                coverItem = localCoverItem;
            }
        }
    }

    /**
     * Returns true if all items have same authorUsername.
     */
    public final boolean isSameAuthor() {
        getItems();
        return sameAuthor;
    }

    /**
     * Marks the meta data as modified and schedules saving it.
     */
    public final void metaChanged() {
        // A single task is reused, so repeated changes postpone one save rather than queuing many.
        meta.modified = true;
        if (metaSaveTask == null) {
            metaSaveTask = new Section$3(this);
        }
        metaSaveTask.schedule();
    }

    /**
     * Returns a description of the section and its information.
     */
    @Override
    public String toString() {
        // Remote id is printed twice, once as sectionId and once as remoteId.
        return Format.format("Section[id=%d, pos=%d: service=%s, sectionId=%s, remoteId=%s, unreadRemoteId=%s, title=%s, nitems=%d, meta=%s, observers=%s]",
                databaseId, position, tocSection.service, tocSection.remoteid, tocSection.remoteid, tocSection.unreadRemoteid,
                getDisplayTitle(), items != null ? items.size() : 0, meta, observers.length);
    }

    final void updateSidebar(FeedItem item, Section$UpdateObserver observer) {
        // A "sidebar" item replaces all groups. A "group" item fills a matching group, or is
        // queued when its group does not exist yet. "EOS" retries the queued items, saves the meta
        // and releases any END_UPDATE held back for the sidebar.
        if (item.sidebarType.equals("sidebar")) {
            // First one gets all groups at same time and sets the object
            meta.sidebarGroups = new ArrayList<>(item.groups);
            meta.profileSectionLink = item.profileSectionLink;
            meta.profileBackgroundImage = item.profileBackgroundImage;
            sidebarComplete = false;
        } else if (item.sidebarType.equals("group")) {
            if (findSidebarGroup(item) == null) {
                if (pendingSidebarItems == null) {
                    pendingSidebarItems = new ArrayList<>();
                }
                pendingSidebarItems.add(item);
            }
        } else if (item.sidebarType.equals("EOS")) {
            if (pendingSidebarItems != null) {
                for (FeedItem i : pendingSidebarItems) {
                    findSidebarGroup(i);
                }
            }
            pendingSidebarItems = null;
            meta.modified = true;
            metaChanged();
            notifyObservers(Section.Message.NEW_SIDEBAR_DATA, null);
            sidebarComplete = true;
            if (endUpdatePending && observer != null) {
                endUpdatePending = false;
                notifyObservers(Section.Message.END_UPDATE, observer.getUpdateResult());
            }
        }
    }

    private SidebarGroup findSidebarGroup(FeedItem item) {
        List<SidebarGroup> sidebarGroups = meta.sidebarGroups;
        // Every group lookup resets sidebarComplete, so only the EOS step sets it to true.
        sidebarComplete = false;
        SidebarGroup group = null;
        for (int i = 0; i < sidebarGroups.size() && group == null; i++) {
            SidebarGroup g = sidebarGroups.get(i);
            if (item.groupId.equals(g.groupId)) {
                group = g;
            }
        }
        if (group != null) {
            // The group's items are replaced, not appended.
            group.clearItems();
            group.addItems(item.items);
            if (item.impressionValue != null) {
                group.setImpressionValue(item.impressionValue);
            }
        }
        return group;
    }

    public static Section fromListItem(ContentDrawerListItem item) {
        Section drawerSection = null;
        if (item == null) {
            return drawerSection;
        } else  if (item.getItemType() == 4) {
            ConfigSection configSection = (ConfigSection) item;
            drawerSection = new Section(configSection);
        } else if (item.getItemType() == 8 && ((SectionListItem)item).type.equals("feed")) {
            SectionListItem logoSection = (SectionListItem) item;
            drawerSection = new Section(logoSection);
        }

        return drawerSection;
    }

    public static String remoteIdOf(ContentDrawerListItem item) {
        String remoteId = null;
        if (item != null) {
            if (item.getItemType() == 4) {
                ConfigSection configSection = (ConfigSection) item;
                remoteId = String.valueOf(configSection.remoteid);
            } else if (item.getItemType() == 8 && ((SectionListItem)item).type != null && ((SectionListItem)item).type.equals("feed")) {
                SectionListItem logoSection = (SectionListItem) item;
                remoteId = logoSection.remoteid.toString();
            }
        }
        return remoteId;
    }

    public final boolean isMagazine() {
        if (tocSection.feedType != null && tocSection.feedType.equals("magazine")) {
            return true;
        }
        return false;
    }

    public final boolean isTopic() {
        if (tocSection.feedType != null && tocSection.feedType.equals("topic")) {
            return true;
        }
        return false;
    }

    public final boolean isProfile() {
        return tocSection.feedType != null && tocSection.feedType.equals("profile");
    }

    public final boolean isOwnProfile() {
        if (isProfile()) {
            String uid = FlipboardManager.instance.user.uid;
            // A uid of "0" or null means no identified user, so it matches no profile.
            if (uid != null && !uid.equals("0")) {
                return uid.equals(tocSection.userid);
            }
        }
        return false;
    }

    public final boolean isFlipboardProfile() {
        return isProfile() && "flipboard".equals(tocSection.service);
    }

    public final boolean hasProfileSidebar() {
        if (!isFlipboardProfile()) {
            return false;
        }
        List<SidebarGroup> sidebarGroups = meta.sidebarGroups;
        if (sidebarGroups != null) {
            for (SidebarGroup sidebarGroup : sidebarGroups) {
                Iterator<SidebarGroup$RenderHints> iterator = sidebarGroup.renderHints.iterator();
                while (iterator.hasNext()) {
                    SidebarGroup$RenderHints hints = iterator.next();
                    if ("profile".equalsIgnoreCase(hints.style) && "pageboxProfile".equalsIgnoreCase(hints.type)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public final boolean isServiceOwned() {
        // A service-owned section is one whose remote id equals its service and for which the user
        // has an account.
        return this.tocSection != null && this.tocSection.service != null && this.tocSection.service.equals(this.tocSection.remoteid) && getUser().hasAccount(this.tocSection.service);
    }

    public final boolean hasCoverItem() {
        return coverItem != null;
    }

    public final boolean belongsToUser(User user) {
        final String userId = user.uid;
        if (userId == null || userId.equals("0")) {
            return false;
        }
        return userId.equals(tocSection.userid);
    }

    /**
     * Called when an update request starts on this section: it is no longer stale, and the flags
     * of the previous update are cleared.
     */
    final void beginUpdate() {
        stale = false;
        actionRefresh = false;
        reloginRequested = false;
        endUpdatePending = false;
    }

    /**
     * True once the server said there is nothing more to load.
     */
    public final boolean isEOF() {
        return endOfFeed;
    }

    /**
     * True when the cover item's image is dark, so the cover text is drawn light.
     */
    public final boolean hasDarkCover() {
        FeedItem cover = coverItem;
        if (cover == null) {
            return false;
        }
        Image image = cover.coverImage != null ? cover.coverImage : cover.getImage();
        return image != null && !image.isLight();
    }

    /**
     * True when the section was last viewed less than 10 seconds ago, so the reader comes back to
     * the page it was on instead of a refreshed start.
     */
    public final boolean hasRestoredPosition() {
        return lastAccessTime > 0 && SystemClock.elapsedRealtime() - lastAccessTime <= 10000L;
    }

    /**
     * The first page of a section shows the section header, except in cover stories.
     */
    public final boolean usesFirstPageStyle() {
        return !isCoverStories();
    }

    /**
     * Gets the contributors to this section, if it is a collaborative magazine.
     */
    public final void fetchContributors(Flap$JSONResultObserver observer) {
        FlipboardManager manager = FlipboardManager.instance;
        String remoteid = tocSection.remoteid;
        // The wrapper stores the contributors list before passing the result on to the caller's
        // observer.
        Section$4 resultObserver = new Section$4(this, observer);
        new Flap$MagazineContributorsRequest(manager, FlipboardManager.instance.user).fetch(remoteid, resultObserver);
    }
}
