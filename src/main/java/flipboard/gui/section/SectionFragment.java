/*
 * Shows a section's feed as a stack of flippable pages. Feed items come from the section when the
 * fragment is created and later through processNewItems; they are filtered and queued in
 * ungroupedItems or pendingItems. createGroup packs them into Group layouts, and getPageForGroup
 * and createItemView turn each group into a SectionPage view. The groups list and the pages inside
 * flipViews are expected to stay index-aligned, so code that inserts or removes a page updates
 * both, and checkPageCount reports when their sizes differ. Most list work runs on the UI thread
 * behind checkThread guards, while addPages hands copies of the lists to a single-thread executor
 * for pagination. Around the pages it runs section and per-franchise ad managers, read marking,
 * impression tracking, usage sessions bounded by startSession and endSession, and navigation to
 * detail, search and other screens.
 */
package flipboard.gui.section;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.ads.NativeAd;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import flipboard.abtest.testcase.BundledHomeFeedOnboarding;
import flipboard.activities.ComposeActivity;
import flipboard.activities.ContentDrawerActivity;
import flipboard.activities.DetailActivity;
import flipboard.activities.DetailActivityStayOnRotation;
import flipboard.activities.EditMagazineActivity;
import flipboard.activities.FLPreferenceFragment;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.FlipboardFragment;
import flipboard.activities.SearchTabletActivity;
import flipboard.activities.SectionTabletActivity;
import flipboard.activities.SettingsDensityActivity;
import flipboard.activities.SubsectionActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLButton;
import flipboard.gui.FLTextIntf;
import flipboard.gui.FLToast;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.dialog.FLAlertDialog;
import flipboard.gui.dialog.FLDialogFragment;
import flipboard.gui.dialog.FLProgressDialogFragment;
import flipboard.gui.flipping.FlipTransitionBase;
import flipboard.gui.flipping.FlipTransitionBase$Direction;
import flipboard.gui.flipping.FlipTransitionViews;
import flipboard.gui.item.AdItemView;
import flipboard.gui.item.AudioItemView;
import flipboard.gui.item.CoverSectionItemView;
import flipboard.gui.item.EducationModuleView;
import flipboard.gui.item.HomeFeedCoverView;
import flipboard.gui.item.ItemView;
import flipboard.gui.item.ListItemView;
import flipboard.gui.item.PageboxPaginatedCarousel;
import flipboard.gui.item.PostItemEnumeratedView;
import flipboard.gui.section.item.ActivityItemView;
import flipboard.gui.section.item.AlbumItemView;
import flipboard.gui.section.item.ImageItemViewPhone;
import flipboard.gui.section.item.ImageItemViewTablet;
import flipboard.gui.section.item.NativeAdItemView;
import flipboard.gui.section.item.PostItemView;
import flipboard.gui.section.item.ProfileBioItemView;
import flipboard.gui.section.item.ProfileSummaryItemView;
import flipboard.gui.section.item.StatusItemView;
import flipboard.gui.section.item.WebItemView;
import flipboard.gui.section.scrolling.AudioView;
import flipboard.gui.section.scrolling.SectionLinkItemView;
import flipboard.gui.section.scrolling.header.ProfileCover;
import flipboard.gui.section.scrolling.header.SectionCover;
import flipboard.gui.toc.CoverPage;
import flipboard.io.NetworkManager;
import flipboard.io.UsageEventV1;
import flipboard.io.UsageManagerV1;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.Ad;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.Invite;
import flipboard.model.RequestLogEntry;
import flipboard.model.SectionPageTemplate;
import flipboard.model.SidebarGroup;
import flipboard.model.SidebarGroup$RenderHints;
import flipboard.model.SectionPageTemplate$Area;
import flipboard.service.Account;
import flipboard.service.FLAdManager;
import flipboard.service.FLAdManager$AdAsset;
import flipboard.service.FLAdManager$ImpressionEvent;
import flipboard.service.FLAdManager$Message;
import flipboard.service.FlCrashListener;
import flipboard.service.Flap;
import flipboard.service.Flap$AcceptContributorInviteRequest;
import flipboard.service.FlipboardManager;
import flipboard.service.HintManager;
import flipboard.service.Section;
import flipboard.service.SyncJob;
import flipboard.service.User;
import flipboard.service.audio.FLAudioManager;
import flipboard.service.audio.FLAudioManager$AudioMessage;
import flipboard.usage.UsageEvent;
import flipboard.usage.UsageEvent$SectionNavFrom;
import flipboard.usage.UsageEvent$EventCategory;
import flipboard.usage.UsageEvent$EventAction;
import flipboard.usage.UsageEvent$CommonEventData;
import flipboard.usage.UsageTracker;
import flipboard.usage.UsageV2MigrationHelper;
import flipboard.util.AndroidUtil;
import flipboard.util.AppStateHelper;
import flipboard.util.Callback;
import flipboard.util.DuplicateOccurrenceLog;
import flipboard.util.Format;
import flipboard.util.JavaUtil;
import flipboard.util.Log;
import flipboard.util.MeteringHelper;
import flipboard.util.Observer;
import flipboard.util.ShareHelper;
import flipboard.util.SocialHelper;
import flipboard.util.VideoUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.hockeyapp.android.ExceptionHandler;

public class SectionFragment extends FlipboardFragment implements View.OnClickListener,
        View.OnLongClickListener, SectionScrubber.ScrubberListener, Observer {
    /**
     * Shared by every instance and filled lazily by getBackupTemplate with the template named
     * "Backup". It is the fallback layout for single-item pages: covers, albums, ad pages, and any
     * item no matching template could take.
     */
    private static SectionPageTemplate backupTemplate;
    /**
     * When this log is enabled, createGroup runs Group.scoreItem over each item of the group it
     * picked. tryCreateAndInsertAdPage also warns through it when no ad manager or page host is
     * available.
     */
    public static final Log templateLog = Log.getLog("templates");
    /**
     * Item types that placeItem accepts and getPageForGroup renders directly. Callers compare
     * lowercased types against this list, so "sectioncover" and "promotedaction" are written in
     * lower case here. An item of any other type can still be shown only through its first
     * referring item.
     */
    public static final List<String> sectionItemTypes = Arrays.asList(new String[]{"web", "post", "status", "image",
            "video", "album", "audio", "list", "section", "sectioncover", "pagebox", "group", "promotedaction",
            "activity", "synthetic-client-app-cover", "synthetic-client-profile-page",
            "synthetic-client-profile-summary-item", "synthetic-action-refresh", "native-ad"});
    public static final List<String> sectionCoverItemTypes = Arrays.asList(new String[]{"post", "status", "image",
            "video", "album", "audio", "section", "sectionCover"});
    public static final List<String> pageboxTypes = Arrays.asList(new String[]{"pageboxList", "pageboxGrid",
            "pageboxSuggestedFollows", "recommendedTopics", "pageboxAddService", "pageboxCreateAccount",
            "pageboxFindFriends", "pageboxCarousel", "pageboxCompleteProfile"});
    /**
     * Milliseconds that startDetailActivity sleeps before launching a detail screen without the
     * scale-up animation. The default of 0 skips the wait in practice.
     */
    public static int transitionDelayMs = 0;
    /**
     * A single bundle shared by all instances and filled once in the static block with the layout
     * navigation source. It is attached to every detail intent this class builds.
     */
    private static final Bundle detailSourceBundle = new Bundle(1);
    /**
     * A process-wide Otto bus. Each created view registers its detailLink here in onCreateView and
     * unregisters it in onDestroyView, so only fragments that have a live view receive its events.
     */
    public static Bus bus;
    private int checkoutTapCount;
    /**
     * Index into groups of the page this fragment treats as current. setCurrentViewIndex updates
     * it together with the franchise ad state, and notify assigns it directly when flips go idle.
     * tryNukeOldPages, needMorePages and getActionBar all read it.
     */
    int currentViewIndex;
    LoadingPage loadingPage;
    /**
     * Created only in tablet mode. On phones it stays null, which is why every scrubber helper
     * checks for null and why setLoadingState falls back to a loading page.
     */
    SectionScrubber scrubber;
    boolean firstPageDrawn;
    FLAdManager adManager;
    /**
     * Volatile because initAds creates it with double-checked locking on adLock. onDestroyView and
     * onDestroy clear it, so a recreated view registers a fresh observer.
     */
    private volatile Observer<FLAdManager, FLAdManager$Message, Object> adManagerObserver;
    private boolean hideReadItems;
    /**
     * True for cover stories. When flips go idle on the last group, notify schedules a delayed
     * task for that page.
     */
    boolean markLastPageRead;
    /**
     * Gate for markPageRead. It is set in onCreate for cover stories and for sections whose
     * googleReader flag is set.
     */
    private boolean markItemsRead;
    private Observer<Section, Section.Message, Object> sectionObserver;
    /**
     * Navigation source reported on the enter and viewed usage events. onCreate derives it from
     * the launch source, and endSession replaces it with the value passed for the next session.
     */
    private UsageEvent$SectionNavFrom navFrom;
    private String sponsoredCampaign;
    private UsageEvent profileEvent;
    /**
     * Together with viewEndTime, pauseStartTime and pausedDuration, this holds elapsedRealtime
     * stamps for the current usage session. extraActiveTime adds time reported back by detail
     * screens.
     */
    private long sessionStartTime;
    private long viewEndTime;
    private long extraActiveTime;
    private int flipCount;
    /**
     * Set by a user-requested refresh. processNewItems reads and clears it, and when the refreshed
     * items turn out to be unchanged it either swaps the cover or shows a "section updated" toast.
     */
    boolean pendingRefresh;
    /**
     * Pageboxes not yet placed on a page, copied from the section meta in onCreate. createGroup
     * removes the one it uses from the list it is given, and restored groups drop their matching
     * entry. Copy-on-write backing lets iteration go on while entries are removed.
     */
    ListSingleThreadWrapper<SidebarGroup> sidebarGroups;
    CoverSectionItemView coverItemView;
    public Section section;
    public boolean itemsHidden;
    public FlipTransitionViews flipViews;
    public Observer<FLAudioManager, FLAudioManager$AudioMessage, Object> audioObserver;
    /**
     * The cover item currently shown on the first page. It is compared with section.coverItem to
     * decide whether replaceSectionCover must rebuild that page.
     */
    FeedItem sectionCoverItem;
    /**
     * Set when a refresh queued fresh pages in front of old ones. Pages at gapIndex and beyond are
     * then stale, and tryNukeOldPages removes them once the user is before the gap.
     */
    public boolean sectionHasGap;
    /**
     * A state bundle set from outside the fragment. onCreate uses it in place of the framework
     * bundle when that one is null, and consumes it only once.
     */
    public Bundle savedState;
    boolean openedFromThirdParty;
    private View subsectionTitleView;
    SectionFragment$FLipHintType hintType;
    /**
     * Marks that this fragment started a fetchNew. processNewItems reads it, then clears it, to
     * tell a user or auto refresh from a background update.
     */
    boolean refreshedSinceLoad;
    /**
     * The last item flagged preselected during syncing. openPendingItem opens it once in a detail
     * screen and then clears it.
     */
    private FeedItem preselectedItem;
    private Callback<Object> fetchCallback;
    /**
     * Tracks whether the loading page has been added to flipViews. showLoadingPage sets it, and
     * removeLoadingPage and the first insertGroup clear it.
     */
    private boolean loadingShown;
    private int gapIndex;
    /**
     * The group whose franchise ad manager serves the current page. It is null when the current
     * page is not part of a franchise, and setCurrentViewIndex swaps it as the user moves between
     * franchises.
     */
    private Group franchiseGroup;
    private Map<FeedItem, Integer> itemPageIndex;
    /**
     * The prominence type captured at creation. When the density settings screen returns and the
     * value differs, the section is reopened.
     */
    private String initialDensity;
    /**
     * Fake items from the developer menu. They accumulate newest batch first and are placed before
     * the section's items whenever stale pages are rebuilt.
     */
    ArrayList<FeedItem> debugItems;
    Group coverGroup;
    Group profileGroup;
    private boolean isTabStyle;
    /**
     * True on the bundled first launch. openItem completes that onboarding the first time an item
     * on page 0 is opened.
     */
    boolean isFirstLoad;
    FlipTransitionViews.HopTask hopTask;
    private Observer<AppStateHelper, AppStateHelper.Message, Activity> appStateObserver;
    private long pauseStartTime;
    private long pausedDuration;
    /**
     * The pages in display order, including ad groups. Ad groups are left out of saved state, and
     * they are removed and requested again after a refresh.
     */
    ListSingleThreadWrapper<Group> groups;
    /**
     * Items from a refresh that have to become new pages placed before the stale ones. addPages
     * paginates these before ungroupedItems.
     */
    ListSingleThreadWrapper<FeedItem> pendingItems;
    /**
     * Items accepted by placeItem but not yet on any page. It is consumed from the front by
     * createGroup, and fetchMoreIfNeeded loads more when fewer than 50 remain.
     */
    ListSingleThreadWrapper<FeedItem> ungroupedItems;
    /**
     * Mirror of the section's item list as last seen. processNewItems compares incoming lists
     * against it, then replaces its contents with them.
     */
    ListSingleThreadWrapper<FeedItem> allItems;
    FlipboardManager flipboardManager = FlipboardManager.instance;
    private final Object adLock = new Object();
    private final Object franchiseLock = new Object();
    /**
     * Starts at 1 and accumulates flipCounter values and the flip counts that child screens report
     * in their results.
     */
    private int usageFlipCount = 1;
    private int tapCount = 0;
    /**
     * Shared with every SectionPage, which count the items they display. endSession reports the
     * total as number_items and resets it to zero.
     */
    AtomicInteger itemDisplayedCounter = new AtomicInteger(0);
    public boolean beginSessionOnResume = true;
    /**
     * Franchise observers keyed by franchiseId. Teardown stores null under a key instead of
     * removing it, so the null checks in prepareAdForGroup create a fresh observer on the next
     * visit.
     */
    private final HashMap<String, Observer<FLAdManager, FLAdManager$Message, Object>> franchiseObservers =
            new HashMap<>();
    /**
     * Per-franchise ad managers keyed by franchiseId. Teardown resets each manager and nulls its
     * entry, and prepareAdForGroup creates managers on demand under franchiseLock.
     */
    final HashMap<String, FLAdManager> franchiseAdManagers = new HashMap<>();
    final boolean isTablet = FlipboardApplication.instance.tabletMode;
    /**
     * Set when a refresh the user did not request queues fresh pages in front of the current ones.
     */
    boolean needsScrollToStart = false;
    private int pageCount = 0;
    private boolean showProfileHint = true;
    private SectionFragment$DetailActivityCommunicationsLink detailLink =
            new SectionFragment$DetailActivityCommunicationsLink(this);
    /**
     * True between startSession and endSession. Both use compareAndSet, so each session start and
     * end is recorded only once even if they are called several times.
     */
    private AtomicBoolean isResumed = new AtomicBoolean(false);
    /**
     * Outside debug checks, a mismatch between page views and groups is counted once per fragment.
     * After that this flag suppresses further counts.
     */
    private boolean sizeMismatchLogged = false;
    /**
     * Guard so only one pagination or ad insertion runs at a time. addPages and
     * tryCreateAndInsertAdPage both claim it with compareAndSet. The empty branch of addPages and
     * the finally block of the ad path release it.
     */
    final AtomicBoolean addingPages;
    public final FLAudioManager audioManager;
    /**
     * One pagination worker per fragment, so addPages batches run in submission order. onDestroy
     * shuts it down.
     */
    private final ExecutorService executor;

    static {
        detailSourceBundle.putString("source", UsageEvent.DetailItemNavFrom.layout.toString());
        bus = new Bus();
    }

    /**
     * Developer check that no feed item appears on two pages. Ad groups are skipped but still
     * advance pageIndex, so the reported numbers match page positions. When debug checks are off,
     * nothing is scanned and the method toasts "No duplicates detected" and returns false.
     */
    boolean checkForDuplicates() {
        Map<FeedItem, Integer> seenItems = new HashMap<>();
        boolean foundDuplicate;
        if (FlipboardManager.instance.debugChecksEnabled) {
            int pageIndex = 0;
            foundDuplicate = false;
            for (Group group : groups) {
                if (!(group instanceof Group.AdGroup)) {
                    for (FeedItem item : group.items) {
                        if (seenItems.containsKey(item)) {
                            // On a hit, the section's own item list is also walked for repeats.
                            // This separates duplicates already present in the section's item list
                            // from ones created while laying out pages.
                            Set<FeedItem> sectionItems = new HashSet<>();
                            for (FeedItem sectionItem : section.items) {
                                if (sectionItems.contains(sectionItem)) {
                                    Log log1 = Log.main;
                                    new StringBuilder("Duplicate in section list: ").append(sectionItem.id);
                                }
                                sectionItems.add(sectionItem);
                            }
                            FLToast.showError((FlipboardActivity) getActivity(),
                                    "Duplicate item on page: " + seenItems.get(item) + " and " + pageIndex);
                            foundDuplicate = true;
                        }
                        // Runs after the check, so a third copy of the same item is reported
                        // against the most recent page it was seen on.
                        seenItems.put(item, pageIndex);
                    }
                }
                pageIndex++;
            }
        } else {
            foundDuplicate = false;
        }
        if (!foundDuplicate) {
            FLToast.showInfo((FlipboardActivity) getActivity(), "No duplicates detected");
        }
        return foundDuplicate;
    }

    /**
     * Builds a non-inverted page that holds only the refresh item layout. It shares
     * itemDisplayedCounter like every other page.
     */
    SectionPage createRefreshPage(Context context, Group group) {
        SectionPage page = new SectionPage(context, group, section);
        page.setItemDisplayedCounter(itemDisplayedCounter);
        page.setInverted(false);
        page.addItemView((ViewGroup) View.inflate(context, R.layout.item_refresh_section, null));
        return page;
    }

    /**
     * Restricted mode gets no profile page. Otherwise this builds the profile group and picks
     * between two UI-thread tasks depending on whether the first page already holds a synthetic
     * profile item.
     */
    void addProfilePage(FeedItem feedItem) {
        if (!FlipboardManager.isRestrictedMode()) {
            profileGroup = createProfileGroup(feedItem);
            if (profileGroup != null) {
                if (!hasPageOfType("synthetic-client-profile-page")) {
                    FlipboardManager.instance.runOnUiThread(new SectionFragment$6(this));
                } else {
                    FlipboardManager.instance.runOnUiThread(new SectionFragment$7(this));
                }
            }
        }
    }

    /**
     * Posts work to the UI thread with the given flag, so callers on background threads can
     * request a UI update.
     */
    void scheduleUiUpdate(boolean value) {
        flipboardManager.runOnUiThread(new SectionFragment$4(this, value));
    }

    void postPageUpdate() {
        FlipboardManager.instance.runOnUiThread(new SectionFragment$5(this));
    }

    @Override
    public void notify(Object sender, Object message, Object arg) {
        FlipTransitionViews.Message flipMessage = (FlipTransitionViews.Message) message;
        FlipTransitionBase$Direction direction = (FlipTransitionBase$Direction) arg;
        if (flipMessage == FlipTransitionViews.Message.FLIP_FINISHED) {
            // The previous index and the running flip count are read here, before posting, because
            // by the time the posted task runs further flips may have changed both.
            int previousIndex = this.currentViewIndex;
            int runningFlips = getFlipTransitionViews().getRunningFlips();
            flipboardManager.runOnUiThread(new SectionFragment$14(this, runningFlips, previousIndex, direction));
            UsageManagerV1.instance.logEventLocally("layoutViewFlips");
        } else if (flipMessage == FlipTransitionViews.Message.FLIP_WILL_COMPLETE) {
            flipboardManager.runOnUiThread(new SectionFragment$15(this));
        } else if (flipMessage == FlipTransitionViews.Message.FLIPS_IDLE) {
            // Flips have settled, so the fragment's index is synced directly from the views.
            int newIndex = this.currentViewIndex = flipViews.getCurrentViewIndex();
            FlipboardManager.instance.runOnUiThread(new SectionFragment$16(this));
            if (markLastPageRead && newIndex == groups.size() - 1) {
                // the user has reached the last page, mark it read after a delay
                int settingsDelayMs = (int) (flipboardManager.getAppConfig().MarkLastPageReadDelay * 1000.0F);
                int pageReadDelayMs = settingsDelayMs == 0 ? 500 : settingsDelayMs;
                flipboardManager.postDelayed(pageReadDelayMs, new SectionFragment$17(this));
            }
            HintManager.instance.dismissHint();
            // The newly settled page gets its onShown call after any hint is dismissed.
            SectionPage currentPage = (SectionPage) flipViews.getPageView(flipViews.getCurrentViewIndex());
            if (currentPage != null) {
                currentPage.onShown();
            }
        } else if (flipMessage == FlipTransitionViews.Message.FLIP_NEXT_TO_LOAD_MORE) {
            // The user flipped past the last page, so more items are fetched and the loading state
            // is shown. Phones also bounce the flip back, so the user stays on the last real page.
            section.fetchMore(true, (String) null, (Bundle) null);
            setLoadingState();
            if (FlipboardApplication.instance.isPhone()) {
                flipViews.bounceBack();
            }
        }
    }

    /**
     * Fragments are re-created through this no-arg constructor. It enables the options menu and
     * creates the per-fragment pagination executor.
     */
    public SectionFragment() {
        setHasOptionsMenu(true);
        addingPages = new AtomicBoolean();
        audioManager = flipboardManager.getAudioManager();
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public boolean onLongClick(View view) {
        FlipTransitionBase flipTransition = getFlipTransitionViews();
        // Ignored while the manager is busy or a flip is still animating. The method always
        // returns false, so the long press is never marked as consumed.
        if (!flipboardManager.isBusy() && flipTransition != null && flipTransition.getRunningFlips() <= 0) {
            // Outside developer mode the view is cast to ItemView for the item menu. In developer
            // mode a list of layout debugging tools is offered instead.
            if (!FlipboardManager.instance.developerMode) {
                FlipboardActivity activity = (FlipboardActivity) getActivity();
                Section section = this.section;
                FeedItem item = ((ItemView) view).getItem();
                SocialHelper.showItemMenu(activity, section, item);
            } else if (view instanceof ItemView) {
                new FLAlertDialog.Builder(getActivity())
                        .setItems(new String[]{"JSON Explorer", "Redo page and print scores to device log",
                                "Get score for current box", "Remeasure current page", "Pick layout", "Check duplicates",
                                "More"}, new SectionFragment$34(this, flipTransition, view)).show();
            }
        }
        return false;
    }

    /**
     * All launch options go into the arguments bundle, which the framework keeps across
     * re-creation. hintType is a plain field, so a fragment re-created from its arguments starts
     * without it.
     */
    public static SectionFragment newInstance(String sectionId, boolean beginSessionOnResume, boolean samsung,
                                              boolean launchedBySstream, SectionFragment$FLipHintType hintType,
                                              long startTime, Bundle contentDiscoveryFromSource) {
        SectionFragment fragment = new SectionFragment();
        Bundle args = new Bundle();
        args.putBoolean("extra_launched_from_samsung", samsung);
        args.putBoolean("launched_by_sstream", launchedBySstream);
        args.putLong("extra_intent_start_time", startTime);
        args.putString("extra_section_id", sectionId);
        args.putBoolean("extra_begin_session_on_fragment_resume", beginSessionOnResume);
        args.putBundle("extra_content_discovery_from_source", contentDiscoveryFromSource);
        fragment.hintType = hintType;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate so both the superclass and the restore code below see the
        // injected state.
        if (savedInstanceState == null && savedState != null) {
            savedInstanceState = savedState;
            savedState = null;
        }
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        String sectionId = args.getString("extra_section_id");
        // When the id matches no section, the else branch finishes the activity and the lists
        // below stay null. onCreateView then returns no view.
        section = FlipboardManager.instance.user.findSection(sectionId);
        beginSessionOnResume = args.getBoolean("extra_begin_session_on_fragment_resume", true);
        openedFromThirdParty = args.getBoolean("extra_launched_from_samsung") || args.getBoolean("launched_by_sstream");
        isFirstLoad = BundledHomeFeedOnboarding.isFirstLaunch();
        fetchCallback = new SectionFragment$1(this);

        if (section != null) {
            FlipboardManager.RootScreenStyle style = FlipboardManager.instance.getRootScreenStyle();
            // Tab style applies only to cover stories under the tab root style. It makes the first
            // page a synthetic app cover.
            isTabStyle = section.isCoverStories() && style == FlipboardManager.RootScreenStyle.TAB;
            section.frozenForLoadMore = false;
            initialDensity = section.getProminenceType();

            // Capacity 50 fits the usual page count. Linked lists back the two queues because
            // createGroup removes items from their front.
            groups = new ListSingleThreadWrapper<>(new ArrayList<Group>(50));
            itemPageIndex = new HashMap<>();
            allItems = new ListSingleThreadWrapper<>(new ArrayList<FeedItem>(50));
            pendingItems = new ListSingleThreadWrapper<>(new LinkedList<FeedItem>());
            ungroupedItems = new ListSingleThreadWrapper<>(new LinkedList<FeedItem>());
            sidebarGroups = new ListSingleThreadWrapper<>(new CopyOnWriteArrayList<SidebarGroup>());

            if (section.meta.sidebarGroups != null) {
                sidebarGroups.addAll(section.meta.sidebarGroups);
                // Both checks only report problems and only run with debug checks enabled. Image
                // URLs for grid and carousel pageboxes then start loading early.
                hasDuplicateSidebarGroup(sidebarGroups, "pageboxGrid");
                hasDuplicateSidebarGroup(sidebarGroups, "pageboxCarousel");
                for (SidebarGroup group : sidebarGroups) {
                    SidebarGroup$RenderHints rh = group.getPageboxHints();
                    if (rh != null && (rh.type.equals("pageboxGrid") || rh.type.equals("pageboxCarousel"))) {
                        group.loadImageUrls(null);
                    }
                }
            }

            markItemsRead = section.isCoverStories() || section.googleReader;
            markLastPageRead = section.isCoverStories();

            // Iterates a copy of the section's items. Each item goes into allItems, but only items
            // with an id that are neither section covers nor muted are offered to placeItem.
            List<FeedItem> copy = new ArrayList<>(section.getItems());
            section.debugLog.startEntry();
            section.debugLog.append("Syncing allItems and knownItems in onCreate\n");
            for (FeedItem feedItem : copy) {
                allItems.add(feedItem);
                if (feedItem.id != null && !feedItem.type.equals("sectionCover")
                        && !flipboardManager.user.isItemMuted(feedItem, section.tocSection.remoteid)) {
                    placeItem(feedItem);
                }
                if (feedItem.preselected) {
                    preselectedItem = feedItem;
                }
            }

            // only fetch fresh items on a cold start of cover stories in tab style
            if (style == FlipboardManager.RootScreenStyle.TAB && section.isCoverStories() && savedInstanceState == null
                    && NetworkManager.instance.isUsable()) {
                // The last-viewed time is stored per section by onDestroyView. A missing key
                // defaults to now, so a section never viewed counts as just viewed.
                section.lastAccessTime = flipboardManager.sharedPreferences.getLong(
                        "last_viewed_" + section.tocSection.remoteid, SystemClock.elapsedRealtime());
                // Refetches when more than 10 seconds of elapsedRealtime have passed since the
                // last view, or when the section has no items yet.
                if (SystemClock.elapsedRealtime() - section.lastAccessTime > 10000L || !section.hasItems()) {
                    section.debugLog.startEntry();
                    section.debugLog.append("fetching new because it's been a while\n");
                    // When a fetch started and old items exist, a progress dialog covers the stale
                    // pages and refreshedSinceLoad marks the coming result as a refresh.
                    if (section.fetchNew(false, (Callback) null, (Bundle) null) && section.hasItems()) {
                        section.debugLog.startEntry();
                        section.debugLog.append("we already had items\n");
                        showFetchProgress();
                        refreshedSinceLoad = true;
                    }
                }
            } else {
                // Outside that cold-start case, existing items are topped up when fewer than 50
                // remain unpaged.
                fetchMoreIfNeeded();
            }

            dedupeTopStories(ungroupedItems);

            // Restores the page index and the saved non-ad groups. In tab style a newly built app
            // cover group goes first, then each valid restored group is appended.
            if (savedInstanceState != null) {
                setCurrentViewIndex(savedInstanceState.getInt("current_view_index"));
                ArrayList<Group> restoredGroups = savedInstanceState.getParcelableArrayList("grouped_items");
                if (!restoredGroups.isEmpty()) {
                    section.debugLog.startEntry();
                    section.debugLog.append(" Groups restored from saved instance: ")
                            .append(Integer.valueOf(restoredGroups.size())).append("\n");
                }
                if (isTabStyle) {
                    coverGroup = createAppCoverGroup();
                    addGroup(coverGroup);
                }
                for (Group group : restoredGroups) {
                    if (!group.isValid()) {
                        Log.main.warning("Restored group is not valid, skipping");
                        continue;
                    }
                    addGroup(group);
                    // Items already on a restored page are taken out of the queue so they are not
                    // paged twice. A restored pagebox likewise removes its pending sidebar entry.
                    removeGroupedFromUngrouped(group);
                    if (group.sidebarGroup != null) {
                        for (SidebarGroup sidebarGroup : sidebarGroups) {
                            if (sidebarGroup.samePage(group.sidebarGroup)) {
                                sidebarGroups.remove(sidebarGroup);
                                break;
                            }
                        }
                    }
                }
            }
            // Registered only after all lists exist, because section updates feed into them. It is
            // removed in onDestroy.
            sectionObserver = new SectionFragment$2(this);
            section.addObserver(sectionObserver);

            Bundle sourceArgs = getArguments().getBundle("extra_content_discovery_from_source");
            if (sourceArgs != null) {
                // The campaign is read once and then removed from the nested argument bundle.
                // Later readers of that bundle, such as the fetch in onCreateView and
                // trackProfileView, no longer see it.
                sponsoredCampaign = sourceArgs.getString("sponsoredCampaign");
                if (sponsoredCampaign != null) {
                    sourceArgs.remove("sponsoredCampaign");
                }
                if (sourceArgs.containsKey("source")) {
                    navFrom = UsageV2MigrationHelper.mapV1FromToV2NavFrom(sourceArgs.getString("source"));
                }
            }
            // First launch takes priority over a third-party launch, and both override the source
            // taken from the arguments.
            if (isFirstLoad) {
                navFrom = UsageEvent$SectionNavFrom.first_time_startup;
            } else if (openedFromThirdParty) {
                navFrom = UsageEvent$SectionNavFrom.samsung_my_magazine;
            }
        } else {
            // No section was found, so the hosting activity is closed.
            getActivity().finish();
        }

        // prefetch images when on wifi
        if (!AndroidUtil.isPrefetchDisabled() && NetworkManager.instance.isConnectedToWifi()) {
            ((FlipboardActivity) getActivity()).prefetchImages();
        }

        // App-state observer registered here. It is removed in onDestroyView, not onDestroy.
        appStateObserver = new SectionFragment$3(this);
        AppStateHelper.getInstance().addObserver(appStateObserver);

        // The audio manager can be null; when it exists the audio observer is registered and later
        // removed in onDestroy.
        if (audioManager != null) {
            audioObserver = new SectionFragment$33(this);
            audioManager.addObserver(audioObserver);
        }
    }

    /**
     * Send UsageEvent for Tablet Profile View
     */
    final void trackProfileView() {
        // Sends the profile view event once per fragment, since profileEvent stays set afterwards,
        // and only for profile sections.
        if (section.isProfile() && profileEvent == null) {
            profileEvent = new UsageEvent(UsageEvent$EventAction.show_user_profile, UsageEvent$EventCategory.section);
            profileEvent.set(UsageEvent$CommonEventData.section_id, section.tocSection.remoteid);
            boolean isMagazineContributor = false;
            // A user counts as having magazines when any sidebar group whose id contains
            // "magazine" or "contributor" holds at least one item.
            for (SidebarGroup group : section.meta.sidebarGroups != null ? section.meta.sidebarGroups
                    : Collections.<SidebarGroup>emptyList()) {
                if (group.groupId.contains("magazine") || group.groupId.contains("contributor")) {
                    if (group.getItems().size() > 0) {
                        isMagazineContributor = true;
                        break;
                    }
                }
            }

            String userType;
            if (isMagazineContributor) {
                userType = section.isOwnProfile() ? "self_with_magazines" : "other_with_magazines";
            } else {
                userType = section.isOwnProfile() ? "self_without_magazines" : "other_without_magazines";
            }
            profileEvent.set(UsageEvent$CommonEventData.type, userType);

            Bundle sourceArgs = getArguments().getBundle("extra_content_discovery_from_source");
            String sourceAsString = sourceArgs != null ? sourceArgs.getString("source") : null;
            UsageEvent$SectionNavFrom from = null;
            // An exact enum-name match wins. Otherwise three older source strings map onto nav
            // values, and any other source leaves nav_from unset.
            for (UsageEvent$SectionNavFrom nav : UsageEvent$SectionNavFrom.values()) {
                if (nav.toString().equals(sourceAsString)) {
                    from = nav;
                    break;
                }
            }
            if (from == null) {
                if ("masthead".equals(sourceAsString)) {
                    from = UsageEvent$SectionNavFrom.fast_section_switcher;
                } else if ("contentGuide".equals(sourceAsString)) {
                    from = UsageEvent$SectionNavFrom.content_guide;
                } else if ("sectionItem".equals(sourceAsString)) {
                    from = UsageEvent$SectionNavFrom.content_guide_brick;
                }
            }

            if (from != null) {
                profileEvent.set(UsageEvent$CommonEventData.nav_from, from);
            }

            profileEvent.submit();
        }
    }

    /**
     * A franchise group was built from its container item, so removing that container from the
     * queue is enough and the method returns. Otherwise list items free their referring items, and
     * any other item frees itself.
     */
    private void removeGroupedFromUngrouped(Group group) {
        if (group.franchiseMeta != null && ungroupedItems.remove(group.franchiseMeta.item)) {
            return;
        }

        for (FeedItem feedItem : group.items) {
            if ("list".equals(feedItem.type)) {
                ungroupedItems.removeAll(feedItem.referredByItems);
            } else {
                ungroupedItems.remove(feedItem);
            }
        }
    }

    /**
     * Looks only at the items of the first page, which is where synthetic cover and profile items
     * sit. An empty groups list returns false.
     */
    boolean hasPageOfType(String type) {
        boolean result = false;
        if (!groups.isEmpty()) {
            Group group = groups.get(0);
            int groupsSize = group.items.size();
            for (int j = 0; j < groupsSize && !result; j++) {
                FeedItem item = group.items.get(j);
                if (item.type.equals(type)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Queues an item for paging unless it is a duplicate or unusable. Duplicates are checked
     * against every page's items, every franchise container item and the queue. Page numbers in
     * the log are 1-based, and -1 marks a duplicate found in the queue.
     */
    private void placeItem(FeedItem feedItem) {
        boolean hasDupe = false;
        boolean hasNestedGroup = false;
        int pageIndex = 0;
        for (Group group : groups) {
            pageIndex++;
            if (group.items.contains(feedItem)) {
                logDuplicateItem(pageIndex, feedItem, "groupedItems");
                hasDupe = true;
            } else if (group.franchiseMeta != null && group.franchiseMeta.item != null
                    && group.franchiseMeta.item.equals(feedItem)) {
                logDuplicateItem(pageIndex, feedItem, "groupedItems-franchise-item");
                hasDupe = true;
            }
        }
        if (!hasDupe && (hasDupe = ungroupedItems.contains(feedItem))) {
            logDuplicateItem(-1, feedItem, "ungroupedItems");
        }

        // Type checks are case-insensitive through the lowercased list. An unknown type, or a null
        // type, is silently dropped.
        if (!hasDupe && feedItem.type != null && sectionItemTypes.contains(feedItem.type.toLowerCase())) {
            // A status with no plain text and no URLs is dropped as empty, and so is an image or
            // video with no image. Each drop is counted.
            if (feedItem.type.equals("status") && feedItem.getPlainText() == null &&
                    ((feedItem.urls == null) || feedItem.urls.isEmpty())) {
                Log.main.warning("Got empty status update");
                UsageEventV1.recordCount("unwanted.empty_status");
            } else if ((feedItem.isImage() || feedItem.isVideo()) && feedItem.getImage() == null) {
                Log.main.warning("Got empty image");
                UsageEventV1.recordCount("unwanted.empty_image");
            } else {
                // Group items can hold one level of children. A child that is itself a group makes
                // the whole item rejected and reported, rather than queued.
                if (feedItem.isGroup()) {
                    for (FeedItem grandChild : feedItem.items) {
                        if (grandChild.isGroup()) {
                            ExceptionHandler.saveException(
                                    new IllegalStateException("Group item with another group item as child"),
                                    new SectionFragment$8(this, feedItem));
                            hasNestedGroup = true;
                            break;
                        }
                    }
                }
                if (!hasNestedGroup) {
                    ungroupedItems.add(feedItem);
                }
            }
        }

        // Duplicate counts are sampled and skipped in developer mode.
        if (hasDupe && !FlipboardManager.instance.developerMode && UsageEventV1.shouldSample()) {
            UsageEventV1.recordCount("unwanted.SectionFragment_duplicate_items_detected");
        }
    }

    /**
     * Runs only when DuplicateOccurrenceLog is enabled. It saves a report holding the item, its
     * page and the gap flag.
     */
    private void logDuplicateItem(int pageIndex, FeedItem feedItem, String type) {
        if (DuplicateOccurrenceLog.enabled) {
            RuntimeException cause = new RuntimeException(
                    type + " - " + feedItem.title +
                            " on page " + pageIndex + " " + feedItem.id + ", sectionHasGap: " +
                            sectionHasGap);
            Exception exception = new IllegalStateException("Adding ungrouped item that already exist", cause);
            exception.fillInStackTrace();
            boolean foundUpdateRequest = false;
            RequestLogEntry lastUpdateEntry = null;
            List<RequestLogEntry> requestLog = new ArrayList<>(NetworkManager.instance.apiRequestLog);
            // Walks the request log from newest to oldest and stops at the first URL containing
            // "updateFeed", so the report carries the most recent feed update.
            for (int i = requestLog.size() - 1; i >= 0 && !foundUpdateRequest; i--) {
                RequestLogEntry logEntry = requestLog.get(i);
                if (logEntry.url.contains("updateFeed")) {
                    foundUpdateRequest = true;
                    lastUpdateEntry = logEntry;
                }
            }

            // Snapshots of the section items, the pages and the client item list are passed to the
            // report callback, so later edits to the live lists cannot change the report.
            ArrayList<FeedItem> serverList = new ArrayList<>(section.items);
            ArrayList<Group> pagesList = new ArrayList<>(groups);
            ArrayList<FeedItem> clientList = new ArrayList<>(allItems);
            ExceptionHandler.saveException(exception,
                    new SectionFragment$9(this, lastUpdateEntry, clientList, serverList, pagesList));
        }
    }

    /**
     * Logs the acceptance, then starts the invite request with the magazine and token from the
     * invite. The result handling lives in the callback, which receives the activity and invite.
     */
    final void acceptContributorInvite(Invite invite) {
        FlipboardActivity activity = (FlipboardActivity) getActivity();
        UsageEvent event = new UsageEvent(UsageEvent$EventAction.accept_contributor_invite,
                UsageEvent$EventCategory.general);
        event.set(UsageEvent$CommonEventData.section_id, section.tocSection.remoteid);
        event.set(UsageEvent$CommonEventData.magazine_id, invite.magazineTarget);
        event.submit();
        FlipboardManager manager = this.flipboardManager;
        String magazineTarget = invite.magazineTarget;
        String inviteToken = invite.inviteToken;
        SectionFragment$10 acceptInvite = new SectionFragment$10(this, activity, invite);
        new Flap$AcceptContributorInviteRequest(manager, FlipboardManager.instance.user)
                .start(magazineTarget, inviteToken, acceptInvite);
    }

    /**
     * Reconciles the pages with a new item list from the section. A load-more only adds items
     * after the ones already known. A refresh may keep just the first page, or queue new pages in
     * front of stale ones, or relay everything.
     */
    final void processNewItems(List<FeedItem> newItems, boolean wasRefresh) {
        FlipboardManager.checkThread("processNewItems");
        dismissFetchProgress();
        // Both flags are captured and then cleared, so they describe only the fetch this batch
        // answers.
        boolean wasRefreshedByUser = refreshedSinceLoad;
        boolean wasPendingRefresh = pendingRefresh;
        pendingRefresh = false;
        refreshedSinceLoad = false;
        section.debugLog.startEntry();
        section.debugLog.append("SectionFragment.processNewItems() wasRefresh:").append(Boolean.valueOf(wasRefresh))
                .append("\n");
        if (!wasRefresh) {
            int firstItemDiffIdx = 0;
            // The prefix comparison runs only when duplicate logging or sampling is active.
            // Otherwise firstItemDiffIdx stays 0 and every new item goes through placeItem, which
            // drops already-placed items as duplicates.
            if (DuplicateOccurrenceLog.enabled || UsageEventV1.shouldSample()) {
                // The loop keeps going past mismatches and stops at the shorter list. With 40
                // known items and 60 new ones it ends at 40, so only items 40 to 59 are placed
                // below.
                for (firstItemDiffIdx = 0; firstItemDiffIdx < allItems.size() && firstItemDiffIdx < newItems.size(); firstItemDiffIdx++) {
                    FeedItem clientItem = allItems.get(firstItemDiffIdx);
                    FeedItem serverItem = newItems.get(firstItemDiffIdx);
                    if (clientItem != serverItem) {
                        if (UsageEventV1.shouldSample()) {
                            UsageEventV1.recordCount("unwanted.SectionFragment_mismatch_in_items_after_load_more");
                        } else {
                            section.debugLog.startEntry();
                            section.debugLog.append("Mismatch in items after load more\n");
                            logDuplicateItem(-1, clientItem, "Mismatch in items after load more");
                        }
                    }
                }
            }

            if (firstItemDiffIdx < newItems.size()) {
                boolean addedNewItems = false;

                List<FeedItem> itemsAfterCurrent = newItems.subList(firstItemDiffIdx, newItems.size());
                for (FeedItem feedItem : itemsAfterCurrent) {
                    // Skips items with no id, items for which belongsToFlipboard is true, and read
                    // items when hideReadItems is on. Preselection is still recorded for items
                    // that are unplaceable only because they are covers or muted.
                    if (feedItem.id != null && !section.belongsToFlipboard(feedItem) && !(hideReadItems && feedItem.isRead)) {
                        if (!feedItem.isSectionCover()
                                && !flipboardManager.user.isItemMuted(feedItem, section.tocSection.remoteid)) {
                            placeItem(feedItem);
                            addedNewItems = true;
                        }
                        if (feedItem.preselected) {
                            preselectedItem = feedItem;
                        }
                    }
                }

                // New pages are built only when fewer than five remain after the current one.
                if (addedNewItems && needMorePages()) {
                    addPages(false, true);
                }
            } else if (wasRefreshedByUser && FlipboardManager.instance.developerMode) {
                FlipboardActivity activity = (FlipboardActivity) this.getActivity();
                activity.getToaster().show(0, activity.getString(R.string.toast_section_updated) + " oops");
            }
        } else {
            int position = 0;
            boolean allItemsKnown = true;
            while (position < newItems.size() && allItemsKnown) {
                FeedItem feedItem = newItems.get(position++);
                allItemsKnown = allItems.contains(feedItem);
            }

            // Nothing is relaid when the list has the same size and every item is already known.
            // For example, 30 known items arriving in a new order leave the pages as they are.
            if (!(newItems.size() == allItems.size() & allItemsKnown)) {
                FlipboardActivity activity = (FlipboardActivity) this.getActivity();
                if (!groups.isEmpty() && flipViews != null) {
                    List<FeedItem> firstPageItems = groups.get(0).items;
                    boolean isProfilePage = firstPageItems != null && !firstPageItems.isEmpty()
                            ? firstPageItems.get(0).type.equals("synthetic-client-profile-page") : false;

                    // The user is on page 0 and that page is a cover, app cover or profile page.
                    // That page stays, every later page is dropped, and the whole new list is
                    // placed again.
                    if (currentViewIndex == 0 &&
                            (section.hasCoverItem() || (!groups.get(0).items.isEmpty() &&
                                    groups.get(0).items.get(0).isAppCover()) || isProfilePage)) {
                        FeedItem coverItem = section.coverItem;
                        if (coverItem != null && !coverItem.equals(sectionCoverItem)) {
                            replaceSectionCover();
                        }

                        // keep only the first page
                        groups.subList(1, groups.size()).clear();
                        while (flipViews.getNumberOfPages() > 1) {
                            flipViews.removePage(1);
                        }

                        ungroupedItems.clear();
                        for (FeedItem feedItem : newItems) {
                            if (!feedItem.isSectionCover()) {
                                placeItem(feedItem);
                            }
                        }

                        if (activity.isActive && showProfileHint && !allItemsKnown) {
                            boolean hintShowing = HintManager.instance.isShowing;
                        }
                    } else {
                        if (section.hasCoverItem()) {
                            // clear out cover page
                            groups.remove(0);
                            // The old cover page is dropped so the fresh pages can take the front.
                            flipViews.removePage(0);
                        }

                        // Add the items to the pending list, the stale pages are removed later
                        pendingItems.addAll(newItems);
                        // The old queue is cleared because tryNukeOldPages will rebuild the
                        // remainder from section items.
                        ungroupedItems.clear();

                        if (!wasRefreshedByUser) {
                            needsScrollToStart = true;
                        }

                        // The gap starts at 0 and insertGroup moves it forward each time a page is
                        // inserted at or before it, so it always points at the first stale page.
                        gapIndex = 0;
                        sectionHasGap = true;
                        // Cleared again by tryNukeOldPages just before it fetches more, and by
                        // onDestroyView.
                        section.frozenForLoadMore = true;
                    }
                } else {
                    // No pages or no view exist yet, so the items are simply queued again.
                    ungroupedItems.clear();
                    for (FeedItem feedItem : newItems) {
                        placeItem(feedItem);
                    }
                }
                // Ad pages are taken out because page indices are about to change, and ads are
                // requested again from the current page.
                clearAdPagesAndReinitAds();

                // Flips to the start only for a user refresh. Pagination scrolls to the start
                // unless every item was known and the user is on page 0.
                addPages(wasRefreshedByUser, !(allItemsKnown && currentViewIndex == 0));
            }

            // The user asked for a refresh and got the same items: a changed cover is swapped in,
            // otherwise a "section updated" toast confirms the refresh.
            if (allItemsKnown && wasPendingRefresh) {
                // explicitly pulled refresh where the items are actually the same
                FeedItem coverItem = section.coverItem;
                if (coverItem != null && !coverItem.equals(sectionCoverItem)) {
                    replaceSectionCover();
                } else {
                    FlipboardActivity activity = (FlipboardActivity) this.getActivity();
                    if (activity != null) {
                        activity.getToaster().show(0, activity.getString(R.string.toast_section_updated));
                    }
                }
            }
        }

        // In both branches allItems becomes the list just processed, which is the baseline for the
        // next comparison.
        allItems.clear();
        section.debugLog.startEntry();
        section.debugLog.append("Syncing allItems and knownItems in processNewItems\n");
        allItems.addAll(newItems);
        dedupeTopStories(ungroupedItems);
    }

    public void onBackToTopClicked(View v) {
        // Sections with actionRefresh refresh instead of flipping to the start. Nothing happens
        // before the page host has views.
        if (flipViews != null && flipViews.getFlippableViews() != null) {
            if (section.actionRefresh) {
                refreshSection();
            } else {
                getFlipTransitionViews().flipToStart();
            }
        }
    }

    /**
     * Builds the synthetic profile group, or returns null when there is no activity or tablet
     * profiles are turned off in preferences. Phones always get one. Item ids carry the current
     * time so each build gets its own id.
     */
    private Group createProfileGroup(FeedItem feedItem) {
        Group profileGroup = null;
        if (getActivity() != null) {
            boolean defaultEnabled = FlipboardManager.instance.sharedPreferences.getBoolean("enable_tablet_profiles", true);
            boolean shouldCreateProfileGroup = FlipboardApplication.instance.isPhone() || defaultEnabled;
            if (shouldCreateProfileGroup) {
                FeedItem profileItem = new FeedItem();
                profileItem.type = "synthetic-client-profile-page";
                profileItem.id = "synthetic-client-profile-page_" + System.currentTimeMillis();

                // A phone gets a one-item backup page. A tablet gets a three-slot profile
                // template: header, mini-bio, then the given item or the first queued item.
                if (FlipboardApplication.instance.isPhone()) {
                    profileGroup = new Group(section, getBackupTemplate(), profileItem, false);
                } else {
                    List<FeedItem> items = new ArrayList<>(3);

                    // Header page
                    items.add(profileItem);

                    // Summary/mini-bio page
                    FeedItem profileSummaryPageItem = new FeedItem();
                    profileSummaryPageItem.type = "synthetic-client-profile-summary-item";
                    profileSummaryPageItem.id = "synthetic-client-profile-summary-item_" + System.currentTimeMillis();
                    items.add(profileSummaryPageItem);

                    if (feedItem != null && feedItem.type != null) {
                        items.add(feedItem);
                    } else if (!ungroupedItems.isEmpty()) {
                        // The queued item is not removed here. onCreateView calls
                        // removeGroupedFromUngrouped on tablet profile groups afterwards.
                        items.add(ungroupedItems.get(0));
                    }

                    boolean isPortrait = FlipboardApplication.instance.getResources().getConfiguration().orientation ==
                            Configuration.ORIENTATION_PORTRAIT;

                    profileGroup = new Group(section, AndroidUtil.getProfileTemplate(), items, null, isPortrait,
                            getViewWidth(), getViewHeight());
                }
            }
        }

        return profileGroup;
    }

    /**
     * Opens the preselected item in a detail screen once, from onViewCreated, and then forgets it.
     */
    final void openPendingItem() {
        if (preselectedItem != null) {
            MeteringHelper.AccessType accessType = MeteringHelper.getAccessType(getActivity(), preselectedItem);
            // Metered items from a source magazine open in DetailActivity; all other items open in
            // DetailActivityStayOnRotation.
            boolean showOnlyText =
                    preselectedItem.sourceMagazineURL != null && accessType != MeteringHelper.AccessType.NONE;
            Intent intent = new Intent(getActivity(), showOnlyText ? DetailActivity.class : DetailActivityStayOnRotation.class);
            intent.putExtra("extra_content_discovery_from_source", detailSourceBundle);
            if (adManager != null) {
                // Passes the ad pacing count, so the detail screen can continue it and report it
                // back in its result.
                intent.putExtra("pages_since_last_ad", adManager.pagesSinceLastAd);
            }
            intent.putExtra("extra_item_ids", new String[]{preselectedItem.id});
            startDetailActivity(intent, preselectedItem, null);

            preselectedItem = null;
        }
    }

    @Override
    public final void refreshActionBar() {
        FLActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.refresh();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Ad pages are left out of saved state, so the saved index is shifted down past any ad
        // before it. With pages [A, Ad, B, C] and current index 3, the ad drops the index to 2,
        // which still points at C in [A, B, C]. If the current page is the ad at index 1, the
        // saved index becomes 0.
        ArrayList<Group> filtered = new ArrayList<>(groups);
        int index = currentViewIndex;
        Iterator<Group> groupIterator = filtered.iterator();
        int position = 0;
        while (groupIterator.hasNext()) {
            if (groupIterator.next() instanceof Group.AdGroup) {
                // ad pages are not saved, shift the index accordingly
                groupIterator.remove();
                if (position <= index && index > 0) {
                    index--;
                }
                continue;
            }
            position++;
        }

        outState.putInt("current_view_index", index);
        outState.putParcelableArrayList("grouped_items", filtered);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FlipTransitionViews result;
        // No section means onCreate already finished the activity, so no view is built.
        if (section == null) {
            result = null;
        } else {
            FlipboardManager.instance.persistentState.lastSectionId = section.tocSection.remoteid;

            Context context = inflater.getContext();
            // A new page host is created for every view, and this fragment observes its flip
            // messages until onDestroyView.
            flipViews = new SectionTabletView(context, this);
            flipViews.addObserver(this);
            flipViews.setOnTouchListener(new SectionFragment$11(this));

            if (isTablet) {
                // On tablets the scrubber is added to the container next to the returned view, not
                // inside it. onViewCreated then brings it to the front.
                this.scrubber = (SectionScrubber) View.inflate(context, R.layout.section_scrubber, null);
                String service = section.tocSection.service;
                if (service != null && service.equals("nytimes")) {
                    this.scrubber.useAlternateStyle();
                }
                SectionScrubber scrubber = this.scrubber;
                boolean canCompose = User.canCompose();
                FlipboardManager.checkThread("SectionScrubber:showCompose");
                if (canCompose) {
                    scrubber.composeButton.setVisibility(View.VISIBLE);
                } else {
                    scrubber.composeButton.setVisibility(View.INVISIBLE);
                }
                this.scrubber.setScrubberListener(this);
                this.scrubber.refresh();
                container.addView(this.scrubber);
            }

            // First creation: decides what page 0 is. Tab style uses the app cover, but only when
            // items are queued. Otherwise it is the section cover, then a profile group, then a
            // franchise split of a first group item, then a normal layout.
            if (groups.isEmpty()) {
                Group firstGroup;
                List<Group> franchiseGroups;

                if (isTabStyle) {
                    this.coverGroup = createAppCoverGroup();
                    if (!ungroupedItems.isEmpty()) {
                        firstGroup = this.coverGroup;
                        franchiseGroups = null;
                    } else {
                        franchiseGroups = null;
                        firstGroup = null;
                    }
                } else if (section.hasCoverItem()) {
                    sectionCoverItem = section.coverItem;
                    firstGroup = new Group(section, getBackupTemplate(), sectionCoverItem, true);
                    ungroupedItems.remove(sectionCoverItem);
                    franchiseGroups = null;
                } else if (section.isProfile()) {
                    profileGroup = createProfileGroup((FeedItem) null);
                    if (profileGroup != null && !FlipboardApplication.instance.isPhone()) {
                        removeGroupedFromUngrouped(profileGroup);
                    }
                    franchiseGroups = null;
                    firstGroup = null;
                } else if (!ungroupedItems.isEmpty()) {
                    FeedItem firstItem = ungroupedItems.get(0);
                    // A group item at the head of the queue becomes a run of franchise pages
                    // instead of one page.
                    if (firstItem != null && firstItem.isGroup()) {
                        franchiseGroups = splitFranchiseGroups(firstItem, Collections.<Group>emptyList());
                        firstGroup = null;
                    } else {
                        firstGroup = createGroup(ungroupedItems, Collections.<Group>emptyList(), sidebarGroups,
                                getViewWidth(), getViewHeight(), true);
                        franchiseGroups = null;
                    }
                } else {
                    franchiseGroups = null;
                    firstGroup = null;
                }

                // Page 0 is built synchronously so something shows at once, and the remaining
                // pages are built by addPages.
                if (firstGroup != null) {
                    addGroup(firstGroup);
                    SectionPage page = buildPage(firstGroup);
                    flipViews.addPage(-1, page);
                    addPages(false, true);
                } else if (franchiseGroups != null) {
                    // The container item is removed from the queue after its franchise pages are
                    // added. That happens even when every child was muted and no page resulted.
                    FeedItem firstItem = ungroupedItems.get(0);
                    if (!franchiseGroups.isEmpty()) {
                        for (Group group : franchiseGroups) {
                            addGroup(group);
                            SectionPage page = buildPage(group);
                            flipViews.addPage(-1, page);
                        }
                    }
                    ungroupedItems.remove(firstItem);
                    addPages(false, true);
                } else {
                    // Nothing is ready to show, so a loading page is displayed while a fresh fetch
                    // runs with the launch source.
                    showLoadingPage();
                    setLoadingState();
                    section.fetchNew(false, fetchCallback, getArguments().getBundle("extra_content_discovery_from_source"));
                }

                trackProfileView();
                setScrubberPageCount(1);
            } else {
                // The view is being rebuilt while groups already exist, so the saved index is
                // clamped to the last page. With 3 groups and a saved index of 7, page 2 is shown.
                setCurrentViewIndex(Math.min(this.currentViewIndex, groups.size() - 1));
                Group currentGroup = groups.get(this.currentViewIndex);
                int addedPageIndex = this.currentViewIndex;

                // A restored ad page with content is shown full-bleed. An ad without content is
                // skipped and the next group is shown in its place.
                if (currentGroup instanceof Group.AdGroup) {
                    FLAdManager$AdAsset adAsset = ((Group.AdGroup) currentGroup).adAsset;
                    SectionPage page = new SectionAdPage(context, currentGroup, section, adAsset.ad);
                    if (adAsset.content != null) {
                        AdItemView adItemView = (AdItemView) View.inflate(context, R.layout.ad_item_view, null);
                        adItemView.bind(adAsset, AndroidUtil.getScreenWidth(), AndroidUtil.getAvailableHeight(getActivity()));
                        adItemView.setVideoInfo(adAsset.ad.video_info);
                        page.addItemView(adItemView);
                        page.isFullBleed = true;
                        page.setup();
                        page.finishSetup();
                        flipViews.addPage(-1, page);
                    } else {
                        // the ad has no content, show the next page instead
                        addedPageIndex++;
                        SectionPage nextPage = getPageForGroup(context, groups.get(addedPageIndex));
                        nextPage.setScrubber(this.scrubber);
                        nextPage.setIsOpenedFromThirdParty(openedFromThirdParty);
                        nextPage.setup();
                        nextPage.finishSetup();
                        flipViews.addPage(-1, nextPage);
                    }
                } else {
                    SectionPage addedView = getPageForGroup(context, currentGroup);
                    if (addedView != null) {
                        if (currentGroup.hasSectionHeader) {
                            if (section.isPublic()) {
                                addedView.showPublicControls();
                            }
                            addedView.setSectionHeader(section);
                        }
                        addedView.setScrubber(this.scrubber);
                        addedView.setIsOpenedFromThirdParty(openedFromThirdParty);
                        addedView.setup();
                        addedView.finishSetup();
                        flipViews.addPage(-1, addedView);
                    }
                }
                // Only the current page is built here. The others are built in a background task
                // from a snapshot of groups, together with the index actually added.
                int currentIndex = this.currentViewIndex;
                setScrubberPageCount(groups.size());
                setScrubberPosition(this.currentViewIndex);
                ArrayList<Group> groupsCopy = new ArrayList<>(groups);
                FlipboardManager.instance.runTask("SectionFragment:onCreateView:!groupedItems.isEmpty()",
                        new SectionFragment$12(this, groupsCopy, addedPageIndex, currentIndex));
            }

            long launchStartTime = getArguments().getLong("extra_intent_start_time");
            // Launch timing is measured only once, because the argument is removed, and only at
            // the first pre-draw of the pages.
            if (launchStartTime > 0L) {
                getArguments().remove("extra_intent_start_time");
                flipViews.getViewTreeObserver().addOnPreDrawListener(new SectionFragment$13(this, launchStartTime));
            }

            // Both registrations are undone in onDestroyView, whose section check matches the one
            // guarding this block.
            bus.register(detailLink);
            FlipboardManager.instance.user.bus.register(this);

            result = flipViews;
        }
        return result;
    }

    /**
     * Builds and sets up the page for a group: a section header with public controls when needed,
     * topic styling, the scrubber link and the third-party flag.
     */
    SectionPage buildPage(Group group) {
        SectionPage page = getPageForGroup(getActivity(), group);
        if (group.hasSectionHeader) {
            if (section.isPublic()) {
                page.showPublicControls();
            }
            page.setSectionHeader(section);
        }
        if (section.isTopic()) {
            page.setTopicStyle();
        }
        page.setScrubber(scrubber);
        page.setIsOpenedFromThirdParty(openedFromThirdParty);
        page.setup();
        page.finishSetup();
        return page;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The tablet scrubber sits over the pages, so it is hidden while an ad page is showing.
        if (isTablet) {
            scrubber.bringToFront();
            if (flipViews.getPageView(flipViews.getCurrentViewIndex()) instanceof SectionAdPage) {
                scrubber.setVisibility(View.INVISIBLE);
            } else {
                scrubber.setVisibility(View.VISIBLE);
            }
        }
        // The preselected item opens only after the view exists.
        openPendingItem();
    }

    @Override
    public final void onDestroyView() {
        if (section != null) { // onCreateView registers only when there is a section
            FlipboardManager.instance.user.bus.unregister(this);
            bus.unregister(detailLink);
        }

        if (flipViews != null) {
            flipViews.removeObserver(this);
            flipViews.setOnTouchListener(null);
            // The host's flip count is folded in before the host is dropped, because a later
            // endSession finds flipViews null.
            usageFlipCount += flipViews.flipCounter;
            flipCount += flipViews.flipCounter;
            flipViews = null;
        }
        if (adManager != null && adManagerObserver != null) {
            adManager.removeObserver(adManagerObserver);
            adManagerObserver = null;
        }

        // Franchise managers are reset and their map entries nulled rather than removed.
        // prepareAdForGroup checks for null and rebuilds them when the view returns.
        for (FLAdManager activeAdManager : franchiseAdManagers.values()) {
            if (activeAdManager != null) {
                String key = activeAdManager.franchiseMeta.franchiseId;
                activeAdManager.removeObserver(franchiseObservers.get(key));
                franchiseObservers.put(key, null);
                activeAdManager.reset(-1, false);
                franchiseAdManagers.put(key, null);
            }
        }
        franchiseGroup = null; // so the restored view prepares its page's ad manager again

        if (section != null) {
            section.frozenForLoadMore = false;
            // The view end time is stored per section. onCreate reads it on a tab-style cold start
            // to decide whether to refetch.
            section.lastAccessTime = SystemClock.elapsedRealtime();
            flipboardManager.sharedPreferences.edit()
                    .putLong("last_viewed_" + section.tocSection.remoteid, section.lastAccessTime).apply();
        }

        AppStateHelper.getInstance().removeObserver(appStateObserver);

        super.onDestroyView();
    }

    @Override
    public final void onDestroy() {
        // Final teardown: removes the section, audio and ad observers, resets every ad manager,
        // stops the pagination executor, and closes any open usage session.
        super.onDestroy();
        if (section != null && sectionObserver != null) {
            section.removeObserver(sectionObserver);
        }
        if (flipViews != null) {
            flipViews.removeObserver(this);
        }
        if (audioManager != null && audioObserver != null) {
            audioManager.removeObserver(audioObserver);
        }
        if (adManager != null) {
            if (adManagerObserver != null) {
                adManager.removeObserver(adManagerObserver);
                adManagerObserver = null;
            }
            adManager.reset(-1, false);
        }
        if (franchiseAdManagers != null) {
            for (FLAdManager activeManager : franchiseAdManagers.values()) {
                if (activeManager != null) {
                    String key = activeManager.franchiseMeta.franchiseId;
                    activeManager.removeObserver(franchiseObservers.get(key));
                    franchiseObservers.put(key, null);
                    activeManager.reset(-1, false);
                }
            }
        }

        if (scrubber != null) {
            scrubber.setScrubberListener(null);
        }
        executor.shutdown();
        endSession((UsageEvent$SectionNavFrom) null);
    }

    public final void endSession(UsageEvent$SectionNavFrom navFrom) {
        // Runs only while a session is open, so repeated calls report once.
        if (isResumed.compareAndSet(true, false)) {
            viewEndTime = SystemClock.elapsedRealtime();
            accumulateActiveTime();
            // Foreground time excludes pauses. For a start at 1000, an end at 61000 and 5000 ms
            // paused, layout_time_spent is 55000.
            long foregroundTimeWithoutPauses = viewEndTime - sessionStartTime - pausedDuration;
            pausedDuration = 0L;
            if (flipViews != null) {
                usageFlipCount += flipViews.flipCounter;
                flipCount += flipViews.flipCounter;
                flipViews.flipCounter = 0;
            }

            UsageEvent event = new UsageEvent(UsageEvent$EventAction.viewed, UsageEvent$EventCategory.section);
            event.set(UsageEvent$CommonEventData.section_id, section.tocSection.remoteid);
            event.set(UsageEvent$CommonEventData.partner_id, section.meta.partnerId);
            event.set(UsageEvent$CommonEventData.item_density_override, section.getProminenceType());
            event.set(UsageEvent$CommonEventData.sponsored_campaign, sponsoredCampaign);
            event.set(UsageEvent$CommonEventData.nav_from, this.navFrom);
            event.set(UsageEvent$CommonEventData.type, section.tocSection.feedType);
            event.set(UsageEvent$CommonEventData.layout_time_spent, Long.valueOf(foregroundTimeWithoutPauses));
            event.set(UsageEvent$CommonEventData.tap_count, Integer.valueOf(tapCount));
            tapCount = 0;
            event.set(UsageEvent$CommonEventData.number_items, Integer.valueOf(itemDisplayedCounter.get()));
            itemDisplayedCounter.set(0);
            // The reported flip count is one more than the flips counted, so the first page counts
            // as viewed.
            event.set(UsageEvent$CommonEventData.flip_count, Integer.valueOf(flipCount + 1));
            flipCount = 0;

            // Adds time reported back by detail screens. With 20000 extra ms the example above
            // reports 75000. Values outside 0 to 43200000 ms are dropped and counted instead.
            long activeTime = foregroundTimeWithoutPauses + extraActiveTime;
            // at most 12 hours
            if (activeTime <= 43200000L && activeTime >= 0L) {
                event.set(UsageEvent$CommonEventData.time_spent, Long.valueOf(activeTime));
            } else {
                Log.main.warning("time_spent in section is too high/low to be accurate");
                UsageEventV1.recordCount("unwanted.invalid_time_spent_in_section");
            }
            extraActiveTime = 0L;
            if (Account.hasPaywall(section.tocSection.service)) {
                User user = FlipboardManager.instance.user;
                event.set(UsageEvent$CommonEventData.partner_paywall_status,
                        user.getEntitlementStatus(section.tocSection.service));
                event.set(UsageEvent$CommonEventData.partner_paywall_access_level,
                        user.getSubscriptionLevel(section.tocSection.service));
            }
            event.submit();

            // The caller's navigation source is kept for the next session's enter event.
            this.navFrom = navFrom;
        }
    }

    /**
     * Folds an open pause into pausedDuration and closes it, so the same pause is never counted
     * twice.
     */
    private void accumulateActiveTime() {
        if (pauseStartTime > 0L) {
            pausedDuration += SystemClock.elapsedRealtime() - pauseStartTime;
            pauseStartTime = 0L;
        }
    }

    @Override
    public final void onPause() {
        // A pause is timed only inside an open session.
        if (isResumed.get()) {
            pauseStartTime = SystemClock.elapsedRealtime();
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // section was unfollowed, navigate away
        Activity activity = getActivity();
        // The section is no longer followed or pending, so the screen closes instead of resuming.
        if (this.section != null) {
            User user = flipboardManager.user;
            Section section = this.section;
            boolean isAFollowedOrPendingSection = user.sections.contains(section) ||
                    user.pendingSections.contains(section);
            if (!isAFollowedOrPendingSection && activity != null) {
                activity.finish();
                return;
            }
        }

        accumulateActiveTime();

        // Hosts that clear beginSessionOnResume call startSession themselves.
        if (beginSessionOnResume) {
            startSession();
        }
    }

    public final void startSession() {
        // Opens a usage session once; a null section only records a count.
        if (section == null) {
            UsageEventV1.recordCount("unwanted.section_null_in_being_session");
        } else if (isResumed.compareAndSet(false, true)) {
            sessionStartTime = SystemClock.elapsedRealtime();

            // fetch again when coming back after being away for a while
            if (viewEndTime > 0L && sessionStartTime - viewEndTime >
                    FlipboardManager.instance.getAppConfig().AutomaticReloadMinimumTimeIntervalAway * 1000L
                    && section.fetchNew(false, (Callback) null, (Bundle) null)) {
                showFetchProgress();
                pendingRefresh = false;
                refreshedSinceLoad = true;
            }

            UsageEvent event = new UsageEvent(UsageEvent$EventAction.enter, UsageEvent$EventCategory.section);
            event.set(UsageEvent$CommonEventData.section_id, section.tocSection.remoteid);
            event.set(UsageEvent$CommonEventData.partner_id, section.meta.partnerId);
            event.set(UsageEvent$CommonEventData.sponsored_campaign, sponsoredCampaign);
            event.set(UsageEvent$CommonEventData.nav_from, navFrom);
            event.set(UsageEvent$CommonEventData.item_density_override, section.getProminenceType());
            event.set(UsageEvent$CommonEventData.type, section.tocSection.feedType);
            if (Account.hasPaywall(section.tocSection.service)) {
                User user = FlipboardManager.instance.user;
                event.set(UsageEvent$CommonEventData.partner_paywall_status,
                        user.getEntitlementStatus(section.tocSection.service));
                event.set(UsageEvent$CommonEventData.partner_paywall_access_level,
                        user.getSubscriptionLevel(section.tocSection.service));
            }
            event.submit();

            // With a view present, ads and impressions start from the visible page, and a
            // franchise page gets its ad manager when none is active.
            if (flipViews != null) {
                int pageIndex = flipViews.getCurrentViewIndex();
                initAds(pageIndex);
                recordImpressions(pageIndex);

                if (pageIndex >= 0 && pageIndex < groups.size() && franchiseGroup == null) {
                    Group page = groups.get(pageIndex);
                    if (page.franchiseMeta != null) {
                        prepareAdForGroup(page, pageIndex);
                    }
                }

                HintManager.instance.dismissHint();
                SectionPage page = (SectionPage) flipViews.getPageView(flipViews.getCurrentViewIndex());
                if (page != null) {
                    page.onShown();
                }
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onClick(View view) {
        // Taps are ignored while the manager is busy or input is blocked, and an offline tap only
        // shows an error.
        if (!FlipboardManager.instance.isBusy() && view != null && !FlipboardManager.instance.isBlockingInput()) {
            if (!NetworkManager.instance.isUsable()) {
                FLToast.showError((FlipboardActivity) getActivity(),
                        FlipboardApplication.instance.getString(R.string.load_icons_not_network));
            } else {
                // The tapped view's tag holds the feed item. Section covers are not opened.
                FeedItem tag = (FeedItem) view.getTag();
                if (tag != null && !"sectionCover".equals(tag.type)) {
                    UsageManagerV1.instance.logEventLocally("nanoTappedItem");
                    // A section tile opens that section, after adding it as pending if the user
                    // does not have it.
                    if (tag.isSection() && tag.section != null && tag.section.remoteid != null) {
                        Section section = new Section(tag.section.remoteid, tag.section.title, tag.section.service,
                                tag.section.getImage(), tag.section._private);
                        if (flipboardManager.user.findSection(section.tocSection.remoteid) == null) {
                            flipboardManager.user.addPendingSection(section);
                        }
                        Bundle usageSourceInfo = new Bundle();
                        usageSourceInfo.putString("source", "sectionItem");
                        usageSourceInfo.putString("originSectionIdentifier", this.section.tocSection.remoteid);
                        startActivity(section.getIntent(getActivity(), usageSourceInfo));
                    } else if (tag.isAlbum()) {
                        Bundle usageSource = new Bundle();
                        usageSource.putString("source", "item-album");
                        usageSource.putString("originSectionIdentifier", this.section.tocSection.remoteid);
                        SocialHelper.openAlbum(tag, (FlipboardActivity) getActivity(), usageSource);
                    } else {
                        Intent intent = null;
                        // A sponsored item records its click first. When no sponsored intent
                        // results, the item opens like any other.
                        if (tag.sponsored) {
                            FLAdManager.trackClick(tag.clickValue, tag.clickTrackingUrls);
                            intent = AndroidUtil.getSponsoredIntent(getActivity(), tag.sourceURL);
                        }
                        if (intent != null) {
                            startActivity(intent);
                        } else {
                            openItem(tag, view);
                        }
                    }
                }
            }
        }
    }

    private void openItem(FeedItem feedItem, View childViewInContainer) {
        // Opening anything from page 0 on first launch completes the onboarding.
        if (isFirstLoad && currentViewIndex == 0) {
            BundledHomeFeedOnboarding.completeFirstLaunch();
            isFirstLoad = false;
        }
        // Status items open a social card, anchored to the view on tablets.
        if (feedItem.type.equals("status")) {
            if (FlipboardApplication.instance.tabletMode) {
                SocialHelper.showSocialCardForView(childViewInContainer, section,
                        (FeedItem) childViewInContainer.getTag(),
                        feedItem, UsageEvent.SocialCardNavFrom.layout_item);
            } else {
                SocialHelper.showSocialCard(feedItem, section,
                        (FlipboardActivity) getActivity(), UsageEvent.SocialCardNavFrom.layout_item);
            }
        } else {
            Intent intent = null;
            // In tablet mode, or with the preference set, the detail screen receives the ids of
            // every readable item across all pages in page order. Covers, section tiles and status
            // items are skipped.
            if (FlipboardManager.instance.sharedPreferences.getBoolean("detail_to_detail_on_phone", false) ||
                    FlipboardApplication.instance.tabletMode) {
                intent = new Intent(getActivity(), DetailActivity.class);
                List<String> ids = new ArrayList<>();
                int i = 0;
                for (Group group : groups) {
                    List<FeedItem> items = group.items;
                    for (FeedItem item : items) {
                        String type = item.type;
                        if (type != null && !item.isAppCover() && !type.equalsIgnoreCase("section") &&
                                !type.equalsIgnoreCase("status")) {
                            // Albums add only the items their page shows. With a 4-item album
                            // template and a 10-item album, the first 4 ids are added. The counter
                            // i tracks the group, so getPageView(i) is the album's own page.
                            if (item.isAlbum()) {
                                // only the album items shown on the page are added
                                FlipTransitionViews pagesHost = getFlipTransitionViews();
                                if (pagesHost != null) {
                                    SectionPage page = (SectionPage) pagesHost.getPageView(i);
                                    if (page != null) {
                                        View itemView = page.itemViews.get(0);
                                        if (itemView instanceof AlbumItemView) {
                                            SectionPageTemplate template = ((AlbumItemView) itemView).getAlbumTemplate();
                                            if (template != null && item.items != null) {
                                                int count = Math.min(template.getNumberOfItems(), item.items.size());
                                                for (int idx = 0; idx < count; idx++) {
                                                    ids.add(item.items.get(idx).id);
                                                }
                                            }
                                        }
                                    }
                                }
                            } else if (item.id != null) {
                                ids.add(item.id);
                            } else if (item.referredByItems != null) {
                                for (FeedItem referredByItem : item.referredByItems) {
                                    ids.add(referredByItem.id);
                                }
                            }
                        }
                    }
                    i++;
                }

                String[] idArray = new String[ids.size()];
                ids.toArray(idArray);
                intent.putExtra("extra_content_discovery_from_source", detailSourceBundle);
                intent.putExtra("extra_item_ids", idArray);
                intent.putExtra("sid", section.tocSection.remoteid);
            } else if (feedItem.type.equals("video")) {
                // On phones without the preference, videos go to the player and no detail screen
                // opens.
                VideoUtil.playVideo(getActivity(), feedItem, section.tocSection.remoteid, true);
                tapCount++;
            } else {
                MeteringHelper.AccessType accessType = MeteringHelper.getAccessType(getActivity(), feedItem);
                boolean opensInDetail = feedItem.sourceMagazineURL != null && accessType != MeteringHelper.AccessType.NONE;
                intent = new Intent(getActivity(), opensInDetail ? DetailActivity.class : DetailActivityStayOnRotation.class);
                intent.putExtra("extra_content_discovery_from_source", detailSourceBundle);
                intent.putExtra("sid", section.tocSection.remoteid);
            }
            if (intent != null) {
                if (adManager != null) {
                    intent.putExtra("pages_since_last_ad", adManager.pagesSinceLastAd);
                }
                startDetailActivity(intent, feedItem, childViewInContainer);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void startDetailActivity(Intent intent, FeedItem feedItem, View childViewInContainer) {
        UsageTracker.onItemClickOpenDetailView(feedItem);
        intent.putExtra("sid", section.tocSection.remoteid);
        intent.putExtra("extra_current_item", feedItem.id);
        intent.putExtra("extra_opened_from_section_fragment", true);
        // On tablets from the Jelly Bean API onward, the detail screen scales up from the tapped
        // view's bounds.
        if (FlipboardApplication.instance.tabletMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && childViewInContainer != null) {
            childViewInContainer.getLocationInWindow(new int[2]);
            Bundle options = ActivityOptions.makeScaleUpAnimation(childViewInContainer, 0, 0,
                    childViewInContainer.getWidth(), childViewInContainer.getHeight()).toBundle();
            getActivity().startActivityForResult(intent, 20034, options);
        } else {
            try {
                Thread.sleep(SectionFragment.transitionDelayMs);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            getActivity().startActivityForResult(intent, 20034);

            // Image items open with no enter animation.
            if (feedItem.type.equals("image")) {
                getActivity().overridePendingTransition(R.anim.no_anim, 0);
            }
        }

        tapCount++;
    }

    /**
     * Every index change first tries to drop stale pages, then keeps franchise ads in step. When
     * the new page belongs to the same franchise container as the active one, its manager is
     * reused. A different franchise replaces the active one, and leaving a franchise clears it.
     */
    final void setCurrentViewIndex(int newIndex) {
        FlipboardManager.checkThread("SectionFragment:setCurrentViewIndex");
        int prevViewIndex = currentViewIndex;
        currentViewIndex = newIndex;
        tryNukeOldPages();

        if (newIndex < groups.size()) {
            boolean isForward = prevViewIndex < newIndex;
            Group newPage = groups.get(newIndex);
            if (newPage.franchiseMeta != null) {
                if (franchiseGroup != null) {
                    Group staleFranchiseGroup = franchiseGroup;
                    boolean canReuseAdManager = false;
                    if (newPage.franchiseMeta != null && staleFranchiseGroup.franchiseMeta != null) {
                        FeedItem newFranchiseContent = newPage.franchiseMeta.item;
                        FeedItem staleFranchiseContent = staleFranchiseGroup.franchiseMeta.item;
                        if (newFranchiseContent != null && staleFranchiseContent != null
                                && newFranchiseContent.equals(staleFranchiseContent)) {
                            canReuseAdManager = true;
                        }
                    }
                    if (canReuseAdManager) {
                        franchiseGroup = newPage;
                    } else {
                        clearFranchiseGroup(isForward);
                        prepareAdForGroup(newPage, newIndex);
                    }
                } else {
                    prepareAdForGroup(newPage, newIndex);
                }
                // By this point franchiseGroup always points at a franchise group, and its manager
                // is told the new page.
                FLAdManager activeManager = franchiseAdManagers.get(franchiseGroup.franchiseMeta.franchiseId);
                if (activeManager != null) {
                    activeManager.setCurrentPage(newIndex);
                }
            } else if (franchiseGroup != null) {
                clearFranchiseGroup(isForward);
            }
        }
    }

    /**
     * Makes the group the active franchise and ensures it has a manager and an observer. Both are
     * created with double-checked locking on franchiseLock. Only a newly created manager requests
     * ads, starting from index 0.
     */
    private void prepareAdForGroup(Group newPage, int newIndex) {
        this.franchiseGroup = newPage;
        GroupFranchiseMeta newFranchiseMeta = newPage.franchiseMeta;
        boolean addedNewManager;
        if (franchiseAdManagers.get(newFranchiseMeta.franchiseId) == null) {
            synchronized (franchiseLock) {
                if (franchiseAdManagers.get(newFranchiseMeta.franchiseId) == null) {
                    FLAdManager manager = FLAdManager.forFranchise(section.tocSection.remoteid, newFranchiseMeta);
                    manager.startIndex = newIndex;
                    manager.setCurrentPage(newIndex);
                    franchiseAdManagers.put(newFranchiseMeta.franchiseId, manager);
                    addedNewManager = true;
                } else {
                    addedNewManager = false;
                }
            }
        } else {
            addedNewManager = false;
        }

        SectionFragment$18 addedNewObserver = null;
        if (franchiseObservers.get(newFranchiseMeta.franchiseId) == null) {
            synchronized (franchiseLock) {
                if (franchiseObservers.get(newFranchiseMeta.franchiseId) == null) {
                    addedNewObserver = new SectionFragment$18(this, newFranchiseMeta);
                    franchiseObservers.put(newFranchiseMeta.franchiseId, addedNewObserver);
                }
            }
        }

        // The observer is attached outside the lock, and only by the call that created it.
        if (addedNewObserver != null) {
            franchiseAdManagers.get(newFranchiseMeta.franchiseId).addObserver(addedNewObserver);
        }

        if (addedNewManager) {
            franchiseAdManagers.get(newFranchiseMeta.franchiseId).requestAds(0, 0);
        }
    }

    /**
     * Moving forward records a final impression at the new index and resets the manager. Moving
     * backward leaves the manager as it was. Either way no franchise stays active.
     */
    private void clearFranchiseGroup(boolean isForward) {
        if (isForward) {
            FLAdManager activeManager = franchiseAdManagers.get(franchiseGroup.franchiseMeta.franchiseId);
            if (activeManager != null) {
                int localCurrentViewIndex = currentViewIndex;
                if (groups.size() > localCurrentViewIndex && flipViews != null) {
                    activeManager.setCurrentPage(localCurrentViewIndex);
                    activeManager.recordImpression(localCurrentViewIndex, null);
                }
                activeManager.reset(-1, false);
            }
        }

        franchiseGroup = null;
    }

    /**
     * Drops the stale pages behind a refresh gap once the user is before the gap and no flip is
     * running. Pages are removed from the end until only gapIndex groups remain.
     */
    final void tryNukeOldPages() {
        FlipboardManager.checkThread("SectionFragment:tryNukeOldPages");
        if (sectionHasGap && gapIndex > currentViewIndex && flipViews.getRunningFlips() == 0) {
            removeLoadingPage();

            while (groups.size() > gapIndex) {
                // Views and groups are removed together. If views run out first, a count is
                // recorded, a tablet section activity restarts the section, and the method stops.
                if (flipViews.getNumberOfPages() > 0) {
                    flipViews.removePage(flipViews.getNumberOfPages() - 1);
                    for (FeedItem feedItem : groups.remove(groups.size() - 1).items) {
                        itemPageIndex.remove(feedItem);
                    }
                    continue;
                }
                UsageEventV1.recordCount("unwanted.fewer_flippable_views_than_groups_when_nuking");
                if (getActivity() instanceof SectionTabletActivity) {
                    ((SectionTabletActivity) getActivity()).restartSection(section.tocSection.remoteid, "reset");
                }
                return;
            }

            // With the stale pages gone, the gap is cleared and the rest is rebuilt through the
            // load-more path, from debug items followed by section items.
            checkPageCount("nuking");
            sectionHasGap = false;
            gapIndex = 0;
            List<FeedItem> items = new ArrayList<>();
            if (debugItems != null) {
                items.addAll(debugItems);
            }
            items.addAll(section.items);
            processNewItems(items, false);
            // Queued items become pages. If nothing is queued, the section is unfrozen and asked
            // for more.
            if (!ungroupedItems.isEmpty()) {
                addPages(false, true);
                return;
            }
            section.frozenForLoadMore = false;
            section.fetchMore(false, (String) null, (Bundle) null);
        }
    }

    /**
     * With debug checks on, every mismatch between views and groups is saved as an exception.
     * Otherwise it is counted once per fragment.
     */
    final void checkPageCount(String reason) {
        if (flipViews.getNumberOfPages() != groups.size() && !sizeMismatchLogged) {
            if (FlipboardManager.instance.debugChecksEnabled) {
                Exception exception = new IllegalStateException("Size mismatch: Views are "
                        + flipViews.getNumberOfPages() + " and Groups are " + groups.size() + " after " + reason);
                exception.fillInStackTrace();
                ExceptionHandler.saveException(exception, new FlCrashListener());
            } else {
                UsageEventV1.recordCount("unwanted.different_number_of_views_than_groups_after_" + reason);
                sizeMismatchLogged = true;
            }
        }
    }

    /**
     * Marks as read every readable item whose view is on the given page, plus the franchise
     * container item of that page. This happens only for sections with markItemsRead set, and only
     * when the page index is valid and its view exists.
     */
    public final void markPageRead(int pageIndex, List<Group> groups) {
        if (markItemsRead) {
            FlipTransitionViews pagesHost = this.flipViews;
            if (pageIndex >= 0 && groups != null && pageIndex < groups.size() && pagesHost != null) {
                View pageView = pagesHost.getPageView(pageIndex);
                if (pageView != null) {
                    List<ItemView> itemViews = new ArrayList<>();
                    SectionTabletView.collectItemViews(pageView, itemViews);
                    for (ItemView feedItemView : itemViews) {
                        FeedItem feedItem = feedItemView.getItem();
                        if (feedItem.canRead && !feedItem.isRead) {
                            FlipboardManager.instance.markItemRead(section, feedItem);
                        }
                    }
                    Group group = groups.get(pageIndex);
                    FeedItem franchiseItem;
                    if (group.franchiseMeta == null) {
                        franchiseItem = null;
                    } else {
                        franchiseItem = group.franchiseMeta.item;
                    }
                    if (franchiseItem != null && franchiseItem.canRead && !franchiseItem.isRead) {
                        FlipboardManager.instance.markItemRead(section, franchiseItem);
                    }
                }
            }
            FlipboardManager.instance.markItemRead(section, (FeedItem) null);
        }
    }

    /**
     * True when fewer than five pages lie after the current one. With 10 groups and current page
     * 5, 10 - 1 - 5 = 4, so more pages are needed.
     */
    final boolean needMorePages() {
        FlipboardManager.checkThread("SectionFragment:needMorePages");
        return flipViews != null && groups.size() - 1 - currentViewIndex < 5;
    }

    /**
     * Splits a group item into consecutive franchise pages. Muted children are left out, but every
     * child still gets the container as its parent.
     */
    List<Group> splitFranchiseGroups(FeedItem containerFeedItem, List<Group> pages) {
        List<Group> franchisePages = new ArrayList<>();
        List<FeedItem> franchisePacket = new ArrayList<>(containerFeedItem.items);

        for (FeedItem feedItem : containerFeedItem.items) {
            if (flipboardManager.user.isItemMuted(feedItem, section.tocSection.remoteid)) {
                franchisePacket.remove(feedItem);
            }
            feedItem.parentGroup = containerFeedItem;
        }

        int franchiseIndex = 0;
        // Loops until createGroup has removed every child from franchisePacket. Each page gets
        // franchise metadata with its position, and the link to the first section link when one
        // exists.
        while (!franchisePacket.isEmpty()) {
            Group group = createGroup(franchisePacket, pages, Collections.<SidebarGroup>emptyList(), getViewWidth(),
                    getViewHeight(), true);
            if (group != null) {
                GroupFranchiseMeta franchiseMeta = new GroupFranchiseMeta(containerFeedItem);
                franchiseMeta.title = containerFeedItem.title;
                franchiseMeta.franchiseId = containerFeedItem.franchiseId;

                if (containerFeedItem.sectionLinks != null && containerFeedItem.sectionLinks.size() > 0) {
                    FeedSectionLink sectionLink = containerFeedItem.sectionLinks.get(0);
                    franchiseMeta.sectionRemoteId = sectionLink.remoteid;
                    franchiseMeta.sectionTitle = sectionLink.title;
                }

                franchiseMeta.index = franchiseIndex;
                franchiseIndex++;
                group.franchiseMeta = franchiseMeta;

                franchisePages.add(group);
            }
        }

        // The total page count is only known after the loop, so it is filled in last.
        for (Group group : franchisePages) {
            group.franchiseMeta.count = franchisePages.size();
        }

        return franchisePages;
    }

    /**
     * Starts background pagination unless a batch is already running. Pending refresh items are
     * paged first, against an empty page list. Otherwise queued items are paged against a copy of
     * the current pages, so template repetition penalties and numbering see them.
     */
    final void addPages(boolean flipToStartWhenDone, boolean scrollToStart) {
        boolean hasPendingItems = true;
        FlipboardManager.checkThread("SectionFragment:addPages");
        if (getActivity() != null) {
            section.debugLog.startEntry();
            section.debugLog.append("SectionFragment.addPages called\n");
            section.debugLog.append("\tnumber: ").append(Integer.valueOf(5)).append("\n");
            section.debugLog.append("\tflipToStartWhenDone: ").append(Boolean.valueOf(flipToStartWhenDone)).append("\n");

            if (addingPages.compareAndSet(false, true)) {
                section.debugLog.append("SectionFragment.addPages doingUpdate.compareAndSet(false, true) == true\n");
                if (pendingItems.isEmpty()) {
                    hasPendingItems = false;
                }
                section.debugLog.append("SectionFragment.addPages prepedingPages [sic] == ")
                        .append(Boolean.valueOf(hasPendingItems)).append("\n");
                List<FeedItem> itemsToPaginate;
                ArrayList<Group> pages;
                if (hasPendingItems) {
                    itemsToPaginate = pendingItems;
                    pages = new ArrayList<>();
                } else {
                    itemsToPaginate = ungroupedItems;
                    pages = new ArrayList<>(groups);
                }

                // Nothing to page: more items are fetched if needed and the guard is released at
                // once.
                if (itemsToPaginate.isEmpty()) {
                    section.debugLog.append("SectionFragment.addPages itemsToPaginate is empty\n");
                    fetchMoreIfNeeded();
                    addingPages.set(false);
                } else {
                    // copies for the background thread
                    ArrayList<FeedItem> uiThreadUngroupedItems = new ArrayList<>(itemsToPaginate);
                    ArrayList<SidebarGroup> uiThreadSideBarGroups = new ArrayList<>(sidebarGroups);
                    executor.execute(new SectionFragment$19(this, uiThreadUngroupedItems, pages, hasPendingItems,
                            uiThreadSideBarGroups, flipToStartWhenDone, scrollToStart, itemsToPaginate));
                }
            }
        }
    }

    /**
     * Loads more when fewer than 50 items are queued, the section is not finished, and it already
     * has items.
     */
    final void fetchMoreIfNeeded() {
        if (ungroupedItems.size() < 50 && !section.isFinished()) {
            section.debugLog.append("* SectionFragment.addPages runOnUIThread() ungroupedItems.size() < FETCH_MORE_ITEMS_LIMIT && !section.isEOF() == true\n");
            if (section.hasItems()) {
                if (section.fetchMore(false, (String) null, (Bundle) null)) {
                    section.debugLog.append("SectionFragment.addPages runOnUIThread() section.fetchMore(false) == true \n");
                    setLoadingState();
                }
                section.debugLog.append("* SectionFragment.addPages runOnUIThread() section.fetchMore(false) == false \n");
            }
        } else {
            section.debugLog.append("* SectionFragment.addPages runOnUIThread() ungroupedItems.size() < FETCH_MORE_ITEMS_LIMIT && !section.isEOF() == false\n");
        }
    }

    final void addGroup(Group group) {
        insertGroup(groups.size(), group);
    }

    /**
     * Inserting a franchise page at the current index prepares its ad manager when no franchise is
     * active.
     */
    final void insertGroup(int idx, Group group) {
        FlipboardManager.checkThread("addGroup with index");
        if (idx == currentViewIndex && franchiseGroup == null && group.franchiseMeta != null) {
            prepareAdForGroup(group, idx);
        }
        groups.add(idx, group);

        // Keeps the gap pointing at the first stale page. With a gap at 3, an insert at 0 moves it
        // to 4.
        if (sectionHasGap && idx <= gapIndex) {
            gapIndex++;
        }

        // The first real page replaces the loading page and starts ads and impressions.
        if (loadingShown) {
            removeLoadingPage();
            if (groups.size() == 1) {
                initAds(flipViews != null ? flipViews.getCurrentViewIndex() : 0);
                recordImpressions(idx);
            }
        }
    }

    /**
     * Debug-only check that no two pageboxes of one type claim the same page index. It toasts each
     * hit and saves one report.
     */
    boolean hasDuplicateSidebarGroup(List<SidebarGroup> sidebarGroups, String type) {
        boolean hasDuplicate;
        if (FlipboardManager.instance.debugChecksEnabled) {
            Set<Integer> pageIndexSet = new HashSet<>();
            StringBuffer buff = new StringBuffer();
            hasDuplicate = false;
            for (SidebarGroup sidebarGroup : sidebarGroups) {
                SidebarGroup$RenderHints rh;
                if (sidebarGroup != null) {
                    rh = sidebarGroup.getPageboxHints();
                } else {
                    rh = null;
                }
                if (rh != null && rh.type.equals(type)) {
                    if (pageIndexSet.contains(rh.pageIndex)) {
                        hasDuplicate = true;
                        FLToast.showError((FlipboardActivity) getActivity(),
                                "Duplicate sidebarGroup type " + type + " at pageIndex: " + rh.pageIndex);
                        buff.append("Duplicate sidebarGroup type ").append(type).append(" at pageIndex: ")
                                .append(rh.pageIndex);
                    }
                    pageIndexSet.add(rh.pageIndex);
                }
            }
            if (hasDuplicate) {
                // When the list checked is a copy, the section's own list is checked too, so the
                // report tells whether the duplicate already came with the section data.
                if (sidebarGroups != section.meta.sidebarGroups
                        && hasDuplicateSidebarGroup(section.meta.sidebarGroups, type)) {
                    buff.append("Duplicate sidebarGroup type " + type + " in section: " + section.tocSection.remoteid);
                }
                ExceptionHandler.saveException(
                        new RuntimeException("Caught: Duplicate sidebarGroup in section").fillInStackTrace(),
                        new SectionFragment$20(this, buff));
            }
        } else {
            hasDuplicate = false;
        }
        return hasDuplicate;
    }

    final FlipTransitionViews getFlipTransitionViews() {
        // Null before a view exists or after it is destroyed; otherwise the first child of the
        // fragment's root is cast to the page host.
        ViewGroup parent = (ViewGroup) getView();
        return parent != null ? (FlipTransitionViews) parent.getChildAt(0) : null;
    }

    /**
     * Drops non-top-story items that share a top story's source URL, scanning each list backwards
     * so removals do not skip entries.
     */
    final void dedupeTopStories(List<FeedItem> feedItems) {
        List<FeedItem> topStories = new LinkedList<>();
        for (FeedItem feedItem : feedItems) {
            if (feedItem.topStory) {
                topStories.add(feedItem);
            }
        }
        for (FeedItem topStory : topStories) {
            if (topStory.sourceURL != null) {
                int i = feedItems.size();
                while (i-- > 0) {
                    FeedItem feedItem = feedItems.get(i);
                    if (!feedItem.topStory && topStory.sourceURL.equals(feedItem.sourceURL)) {
                        feedItems.remove(i);
                        // put top story at the original position if duplicate belongs to cover page
                        if (feedItem.equals(section.tocItem)
                                && feedItem.sourceURL.equalsIgnoreCase(section.tocItem.sourceURL)) {
                            feedItems.remove(topStory);
                            feedItems.add(i, topStory);
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onScrubberPositionChanged(int position) {
        // The scrubber can land on an ad page, but the host does not jump to it.
        if (flipViews != null && !(flipViews.getPageView(position) instanceof SectionAdPage)) {
            flipViews.setCurrentViewIndex(position);
        }
        flipboardManager.runTask("SectionFragment:onScrubberPositionChanged", new SectionFragment$21(this, position));
    }

    @Override
    public final void onScrubberReleased() {
        // After a drag the scrubber snaps to the real page, the index is synced, pages refresh,
        // and more pages are built when the user is within five of the end.
        if (flipViews != null) {
            setScrubberPosition(flipViews.getCurrentViewIndex());
            setCurrentViewIndex(flipViews.getCurrentViewIndex());
            flipViews.refreshPages();
            if (flipViews.getCurrentViewIndex() >= flipViews.getNumberOfPages() - 5) {
                addPages(false, true);
            }
            recordImpressions(currentViewIndex);
        }
    }

    public void onLeftScrubberLabelClicked(View v) {
        FlipTransitionViews pagesHost = getFlipTransitionViews();
        if (pagesHost != null) {
            pagesHost.flipToStart();
            SectionScrubber scrubber = this.scrubber;
            if (scrubber != null) {
                // The scrubber is updated after the next rendered frame, once the flip to the
                // start has taken effect.
                pagesHost.getRenderer().runAfterFrame(new SectionFragment$22(this, scrubber));
            }
        }
    }

    public void onRightScrubberLabelClicked(View v) {
        FlipTransitionViews pagesHost = getFlipTransitionViews();
        if (pagesHost != null) {
            int offset = pagesHost.flipToEnd();
            SectionScrubber scrubber = this.scrubber;
            if (scrubber != null) {
                pagesHost.getRenderer().runAfterFrame(new SectionFragment$23(this, scrubber, offset));
            }
        }
    }

    /**
     * Picks the next page layout from the head of ungroupedItems and removes the items it uses.
     * Returns null for an empty list, or when no layout fits and allowBackup is false.
     */
    final Group createGroup(List<FeedItem> ungroupedItems, List<Group> groups,
                            List<SidebarGroup> sidebarGroups, int pageWidth, int pageHeight, boolean allowBackup) {
        Group group;
        if (ungroupedItems.isEmpty()) {
            group = null;
        } else {
            boolean isPortrait = FlipboardApplication.instance.getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_PORTRAIT;

            // A forced template from the preferences wins whenever enough items are queued for it.
            if (FLPreferenceFragment.forcedTemplate != null
                    && FLPreferenceFragment.forcedTemplate.getNumberOfItems() <= ungroupedItems.size()) {
                group = new Group(section, FLPreferenceFragment.forcedTemplate, ungroupedItems, null, isPortrait,
                        pageWidth, pageHeight);
                for (FeedItem feedInLayout : group.items) {
                    if ("list".equals(feedInLayout.type)) {
                        ungroupedItems.removeAll(feedInLayout.referredByItems);
                    } else {
                        ungroupedItems.remove(feedInLayout);
                    }
                }
            } else {
                group = null;
                // Enumerated sections use a fixed numbered template. The number continues from the
                // last numbered page, so if the last numbered page is 4, this page is 5.
                if (section.tocSection.enumerated) {
                    SectionPageTemplate template = FlipboardApplication.instance.tabletMode
                            ? FlipboardApplication.instance.getTemplateByName("NYTMostEmailed")
                            : getBackupTemplate();
                    group = new Group(section, template, ungroupedItems, null, isPortrait, pageWidth, pageHeight);
                    // continue the numbering of the previous enumerated page
                    int prevLast = 0;
                    for (int n = groups.size() - 1; n >= 0 && prevLast == 0; n--) {
                        Group prevGroup = groups.get(n);
                        prevLast = prevGroup.number > 0 ? prevGroup.number : prevLast;
                    }
                    group.number = prevLast + 1;
                } else {
                    FeedItem nextItem = ungroupedItems.get(0);
                    // An album with items gets its own page. An empty album is discarded, and the
                    // other branches then run on the next item.
                    if (nextItem.isAlbum()) {
                        if (nextItem.items != null && !nextItem.items.isEmpty()) {
                            group = new Group(section, getBackupTemplate(), nextItem, false);
                        } else {
                            ungroupedItems.remove(nextItem);
                        }
                    }

                    if (group == null) {
                        List<SectionPageTemplate> matchedTemplates = new ArrayList<>();
                        // A null service counts as a news service, and so do two named services.
                        // On tablets those sections never use the backup template here.
                        boolean isNewsService = section.tocSection.service == null
                                || section.tocSection.service.equals("nytimes")
                                || section.tocSection.service.equals("ft");
                        boolean skipBackupTemplate = isNewsService && FlipboardApplication.instance.tabletMode;

                        for (SectionPageTemplate template : FlipboardApplication.instance.matchingTemplates) {
                            // Templates marked dontUseNormally are excluded. The first page of a
                            // section only uses templates allowed as a first page.
                            if (!template.dontUseNormally && (!groups.isEmpty() || template.isAllowedAsFirstPage(isNewsService))
                                    && (!skipBackupTemplate || template != getBackupTemplate())) {
                                matchedTemplates.add(template);
                            }
                        }

                        int groupCount = groups.size();
                        SidebarGroup usedSidebarGroup = null;
                        Iterator<SidebarGroup> it = sidebarGroups.iterator();
                        boolean isEducationalModule = false;
                        // Takes the first inline pagebox whose page index has been reached. Empty
                        // pageboxes are skipped unless they are education modules, which need no
                        // items.
                        while (usedSidebarGroup == null && it.hasNext()) {
                            SidebarGroup sidebarGroup = it.next();
                            SidebarGroup$RenderHints rh = sidebarGroup.getPageboxHints();
                            if (rh != null && rh.pageIndex <= groupCount && sidebarGroup.showInline) {
                                isEducationalModule = SidebarGroup$RenderHints.EDU_MODULES.contains(rh.type);
                                if (!sidebarGroup.hasItems() && !isEducationalModule) {
                                    continue;
                                }
                                usedSidebarGroup = sidebarGroup;
                            }
                        }

                        // An education module becomes a page of its own. Any other pagebox is
                        // offered to every candidate template.
                        if (usedSidebarGroup != null && isEducationalModule) {
                            group = new Group(section, usedSidebarGroup);
                        } else {
                            // penalties for repeating the item types of recent pages
                            int[] templateScore;
                            // Penalties for sharing item types with recent pages, indexed by
                            // distance. Tablets penalize up to four pages back and phones up to
                            // three.
                            if (FlipboardApplication.instance.tabletMode) {
                                templateScore = new int[]{500, 100, 120, 400, 10};
                            } else {
                                templateScore = new int[]{50, 15, 5, 5};
                            }

                            for (SectionPageTemplate template : matchedTemplates) {
                                if (template.getNumberOfItems() <= ungroupedItems.size()) {
                                    // A template with maxFrequency is skipped when it appeared
                                    // recently. With 0.25 and 10 pages, ceil(1 / 0.25) = 4 gives
                                    // stopIndex 6, so pages 9 down to 7 are checked.
                                    if (template.maxFrequency > 0.0F) {
                                        int number = Math.min((int) Math.ceil(1.0F / template.maxFrequency),
                                                groups.size() - 1);
                                        int stopIndex = groups.size() - number;
                                        boolean alreadyInList = false;
                                        for (int n = groups.size() - 1; n > stopIndex; n--) {
                                            if (groups.get(n).template == template) {
                                                alreadyInList = true;
                                                break;
                                            }
                                        }
                                        if (alreadyInList) {
                                            continue;
                                        }
                                    }

                                    Group thisGroup = new Group(section, template, ungroupedItems, usedSidebarGroup,
                                            isPortrait, pageWidth, pageHeight);
                                    for (int n = groups.size() - 1; n >= 0; n--) {
                                        Group prevGroup = groups.get(n);
                                        int distance = groups.size() - n;
                                        if (distance == templateScore.length) {
                                            break;
                                        }
                                        for (String thisType : template.types) {
                                            for (String prevType : prevGroup.template.types) {
                                                if (thisType.equals(prevType)) {
                                                    // Each matching type pair costs the distance penalty
                                                    // divided by the template's type count. On a tablet,
                                                    // a two-type template sharing one type with the
                                                    // previous page loses 500 / 2 = 250.
                                                    int correction = templateScore[distance - 1] / template.types.size();
                                                    thisGroup.score -= correction;
                                                }
                                            }
                                        }
                                    }

                                    // Ties keep the earlier candidate, so template order breaks
                                    // equal scores.
                                    if (group != null && group.score >= thisGroup.score) {
                                        thisGroup = group;
                                    }
                                    group = thisGroup;
                                }
                            }
                        }
                        // The pagebox is removed from the given list even when no candidate took
                        // it.
                        sidebarGroups.remove(usedSidebarGroup);
                    }
                }

                // The fallback puts the head item alone on a backup page, so pagination always
                // makes progress when allowBackup is set.
                if (group == null && allowBackup && !ungroupedItems.isEmpty()) {
                    group = new Group(section, getBackupTemplate(), ungroupedItems.remove(0), false);
                } else {
                    if (group != null && group.items != null) {
                        // Remove the items used in this layout from the pool
                        for (FeedItem feedInLayout : group.items) {
                            if ("list".equals(feedInLayout.type)) {
                                ungroupedItems.removeAll(feedInLayout.referredByItems);
                            } else {
                                ungroupedItems.remove(feedInLayout);
                            }
                        }
                    }
                    if (SectionFragment.templateLog.enabled && group != null) {
                        int displayWidth = AndroidUtil.getScreenWidth();
                        int displayHeight = AndroidUtil.getScreenHeight();
                        List<SectionPageTemplate$Area> areas = group.template.getAreas(isPortrait);
                        for (int itemIndex = 0; itemIndex < group.items.size(); itemIndex++) {
                            StringBuilder logs = new StringBuilder();
                            FeedItem item = group.items.get(itemIndex);
                            int score = Group.scoreItem(displayWidth, displayHeight, areas.get(itemIndex), section, item,
                                    isPortrait, logs);
                        }
                    }
                }
            }
        }
        return group;
    }

    /**
     * Builds the page view for a group. Each item gets a view through createItemView or, for
     * pageboxes and the home feed cover, a dedicated view. The type flags and full-bleed flags are
     * set along the way.
     */
    final SectionPage getPageForGroup(Context context, Group group) {
        SectionPage page = new SectionPage(context, group, section);
        page.setItemDisplayedCounter(itemDisplayedCounter);
        boolean shouldInvert = false;

        // The first matching kind wins, in the order image, video, section tile, audio. Image
        // pages are inverted on tablets.
        if (group.hasItemOfType("image")) {
            page.setIsImagePage(true);
            shouldInvert = FlipboardApplication.instance.tabletMode;
        } else if (group.hasItemOfType("video")) {
            page.setIsVideoPage(true);
        } else if (group.hasItemOfType("section")) {
            page.setIsSectionTilePage(true);
        } else if (group.hasItemOfType("audio")) {
            page.setIsAudioPage(true);
        }

        boolean useLargeItemSize = page.setInverted(shouldInvert);

        boolean isOrientationPortrait = FlipboardApplication.instance.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT;
        for (int i = 0; i < group.items.size(); i++) {
            FeedItem feedItem = group.items.get(i);
            String itemType = feedItem.type;
            // An unknown item type is shown as a status of its first referring item. An item with
            // no referrers makes the whole method return null.
            if (!sectionItemTypes.contains(itemType.toLowerCase())) {
                if (feedItem.referredByItems == null || feedItem.referredByItems.size() <= 0) {
                    return null;
                }
                // show the first referring item as a status instead
                feedItem = feedItem.referredByItems.get(0);
                itemType = "status";
            }
            SectionPageTemplate$Area area = group.template.getAreas(isOrientationPortrait).get(i);
            // Full bleed needs the area's flag for the current orientation, and is off for
            // franchise pages, phone cover stories and topics.
            boolean shouldFullBleed = isOrientationPortrait && area.fullBleedPortrait ||
                    !isOrientationPortrait && area.fullBleedLandscape;
            boolean isFranchise = group.franchiseMeta != null;
            boolean isPhoneSectionCover = section.isCoverStories() && FlipboardApplication.instance.isPhone();
            boolean isTopic = section.isTopic();
            boolean isFullBleedImage = shouldFullBleed && !isFranchise && !isPhoneSectionCover && !isTopic;
            boolean hasExcerpt = feedItem.getStrippedExcerptText() != null
                    && feedItem.getStrippedExcerptText().length() > 0;
            boolean hasTitle = feedItem.getTitle() != null && feedItem.getTitle().length() > 0;

            PageboxPaginatedCarousel carousel = null;
            ViewGroup itemView;
            // A home feed cover replaces the group's items with one full-bleed cover view under an
            // overlaid action bar.
            if (group.isHomeFeedCover) {
                HomeFeedCoverView coverView = (HomeFeedCoverView) View.inflate(context,
                        R.layout.home_feed_cover_view, null);
                coverView.section = section;
                coverView.setLayout(HomeFeedCoverView.Layout.IMAGE_BOTTOM);
                page.overlayActionBar = true;
                page.setInverted(coverView.layout == HomeFeedCoverView.Layout.FULL_BLEED);
                page.isFullBleed = true;
                itemView = coverView;
            } else if (itemType.equals("pagebox")) {
                SidebarGroup$RenderHints rh = group.sidebarGroup.getPageboxHints();
                boolean isPhone = FlipboardApplication.instance.isPhone();
                switch (rh.type) {
                    case "pageboxList":
                        itemView = isPhone
                                ? (ViewGroup) View.inflate(context, R.layout.pagebox_empty_full_bleed_view, null)
                                : (ViewGroup) View.inflate(context, R.layout.pagebox_list_view, null);
                        page.isFullBleed = isPhone;
                        break;
                    case "pageboxGrid":
                        itemView = (ViewGroup) View.inflate(context, R.layout.pagebox_grid_view, null);
                        break;
                    case "pageboxSuggestedFollows":
                    case "recommendedTopics":
                    case "recommendedMagmakers":
                        itemView = (ViewGroup) View.inflate(context, R.layout.pagebox_empty_full_bleed_view, null);
                        break;
                    case "pageboxCreateAccount":
                    case "pageboxAddService":
                    case "pageboxFindFriends":
                    case "pageboxCompleteProfile":
                        itemView = new EducationModuleView(context);
                        break;
                    case "pageboxCarousel":
                        carousel = (PageboxPaginatedCarousel) View.inflate(context, R.layout.pagebox_carousel_view, null);
                        page.isFullBleed = true;
                        carousel.bind(section, null);
                        itemView = carousel;
                        break;
                    // An unknown pagebox type leaves the view null. Developer mode then saves a
                    // report below.
                    default:
                        itemView = carousel;
                        break;
                }
            } else {
                itemView = createItemView(LayoutInflater.from(context), page, feedItem, area,
                        useLargeItemSize, isFranchise, group.number, group.template.getNumberOfItems());

                boolean isPhone = FlipboardApplication.instance.isPhone();
                // Image-only posts, with no title and no excerpt, are treated like images. On
                // phones they go full-bleed only when the image is tall for its area.
                if (itemType.equals("image") ||
                        (itemType.equals("post") && !hasExcerpt && !hasTitle && feedItem.getImage() != null) ||
                        itemType.equals("video")) {
                    if (!FlipboardApplication.instance.tabletMode
                            && ImageItemViewPhone.isTallImage(feedItem, area.getWidth(isOrientationPortrait),
                            area.getHeight(isOrientationPortrait)) && isFullBleedImage) {
                        page.isFullBleed = true;
                    }
                } else if (itemType.equals("post") || itemType.equals("promotedAction")) {
                    // galleries with many images are not shown full bleed
                    boolean isGallery = feedItem.getImageCount() >= 12 && group.template.areas.size() == 1;
                    if (!section.tocSection.enumerated && !isGallery && isFullBleedImage
                            && feedItem.canShowFullBleedImage(area.getWidth(isOrientationPortrait),
                            area.getHeight(isOrientationPortrait))) {
                        page.isFullBleed = true;
                    }
                } else if ("web".equals(itemType)) {
                    page.isFullBleed = true;
                } else if (feedItem.isAlbum()) {
                    // Only an album that fills its page alone makes it an album page.
                    if (feedItem.items != null && !feedItem.items.isEmpty() && i == 0 && group.items.size() == 1) {
                        page.isAlbumPage = true;
                    }
                } else if (itemType.equals("audio")) {
                    if (!FlipboardApplication.instance.tabletMode && isFullBleedImage) {
                        page.isFullBleed = true;
                    }
                } else if (itemType.equals("section")) {
                    page.isFullBleed = isPhone && isFullBleedImage;
                } else if (itemType.equals("sectionCover")) {
                    if (FlipboardManager.instance.getRootScreenStyle() == FlipboardManager.RootScreenStyle.TAB) {
                        page.overlayActionBar = true;
                    }
                    page.setInverted(true);
                    page.isFullBleed = isFullBleedImage;
                    page.hideChrome();
                } else if (itemType.equals("synthetic-client-app-cover")) {
                    page.isFullBleed = true;
                    page.setInverted(true);
                    page.hideChrome();
                } else if (itemType.equals("synthetic-client-profile-page")) {
                    if (isPhone) {
                        page.overlayActionBar = true;
                        page.isFullBleed = true;
                        page.setInverted(false);
                        page.hideChrome();
                    } else {
                        page.isFullBleed = false;
                        if (isOrientationPortrait) {
                            page.isFullBleed = true;
                            page.hideChrome();
                        }
                    }
                }
            }
            if (itemView != null) {
                // Once an item has been hidden, later pages also replace the views of items for
                // which belongsToFlipboard is true with the hidden message.
                if (itemsHidden && section.belongsToFlipboard(feedItem)) {
                    itemView.removeAllViews();
                    View.inflate(itemView.getContext(), R.layout.item_hidden_message, itemView);
                }
                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);

                // Each of these sub-views forwards its clicks to the item view. In restricted mode
                // they are hidden instead.
                int[] inputViewIds = {R.id.full_bleed_black_zone_common, R.id.full_bleed_photo_container,
                        R.id.item_promo_action_button, R.id.item_cover_container};
                for (int idx = 0; idx < 4; idx++) {
                    View inputZone = itemView.findViewById(inputViewIds[idx]);
                    if (inputZone != null) {
                        if (FlipboardManager.isRestrictedMode()) {
                            inputZone.setVisibility(View.INVISIBLE);
                        } else {
                            inputZone.setOnClickListener(new SectionFragment$24(this, itemView));
                        }
                    }
                }

                page.addItemView(itemView);
            } else if (FlipboardManager.instance.developerMode) {
                ExceptionHandler.saveException(
                        new IllegalStateException("SectionFragment.getPageForGroup: itemView == null"),
                        new SectionFragment$25(this, feedItem));
            }
        }
        return page;
    }

    /**
     * Returns an inflated view for one item, or null when the type has no view or the album is
     * empty. Activity and native-ad items recurse on the item they refer to and wrap its view.
     */
    private ViewGroup createItemView(LayoutInflater inflater, ViewGroup parent, FeedItem feedItem,
                                     SectionPageTemplate$Area area, boolean useLargeItemSize, boolean isFranchise,
                                     int pageNumber, int pageCount) {
        boolean isOrientationPortrait = FlipboardApplication.instance.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT;
        boolean shouldFullBleed = isOrientationPortrait && area.fullBleedPortrait || !isOrientationPortrait &&
                area.fullBleedLandscape;
        boolean isPhoneSectionCover = section.isCoverStories() && FlipboardApplication.instance.isPhone();
        boolean isTopic = section.isTopic();
        boolean isFullBleedImage = shouldFullBleed && !isFranchise && !isPhoneSectionCover && !isTopic;
        boolean hasExcerpt = feedItem.getStrippedExcerptText() != null
                && feedItem.getStrippedExcerptText().length() > 0;
        boolean hasTitle = feedItem.getTitle() != null && feedItem.getTitle().length() > 0;
        String itemType = feedItem.type;
        ViewGroup itemView = null;

        if (itemType.equals("status")) {
            itemView = (StatusItemView) inflater.inflate(R.layout.status_item_view, parent, false);
        } else if (itemType.equals("image") ||
                (itemType.equals("post") && !hasExcerpt && !hasTitle && feedItem.getImage() != null) ||
                itemType.equals("video")) {
            if (FlipboardApplication.instance.tabletMode) {
                ImageItemViewTablet imageItemView = (ImageItemViewTablet) inflater.inflate(R.layout.image_item_view_tablet,
                        parent, false);
                itemView = imageItemView;
                imageItemView.findViewById(R.id.item_view).setTag(feedItem);
            } else {
                ImageItemViewPhone imageItemView = (ImageItemViewPhone) inflater.inflate(R.layout.image_item_view,
                        parent, false);
                itemView = imageItemView;
                imageItemView.findViewById(R.id.item_view).setTag(feedItem);
                imageItemView.setInverted(useLargeItemSize);
                imageItemView.setIsFullBleed(ImageItemViewPhone.isTallImage(feedItem,
                        area.getWidth(isOrientationPortrait), area.getHeight(isOrientationPortrait)) && isFullBleedImage);
            }
        } else if (itemType.equals("post") || itemType.equals("promotedAction")) {
            if (section.tocSection.enumerated) {
                PostItemEnumeratedView postItemEnumeratedView = (PostItemEnumeratedView) inflater.inflate(
                        R.layout.post_item_enumerated_view, parent, false);
                itemView = postItemEnumeratedView;
                postItemEnumeratedView.setNumber(pageNumber);
                itemView.setTag(feedItem);
            } else {
                PostItemView postItemView = (PostItemView) inflater.inflate(R.layout.post_item_view, parent, false);
                itemView = postItemView;
                boolean isGallery = feedItem.getImageCount() >= 12 && pageCount == 1;
                // A post may go full-bleed only in an area at the top that spans the full width,
                // on a page of 1 item or of 3 or more.
                postItemView.setCanFullBleed(area.getY(isOrientationPortrait) == 0.0f &&
                        area.getWidth(isOrientationPortrait) == 1.0f &&
                        (pageCount == 1 || pageCount >= 3));
                if (!isGallery && isFullBleedImage && feedItem.canShowFullBleedImage(
                        area.getWidth(isOrientationPortrait), area.getHeight(isOrientationPortrait))) {
                    postItemView.setIsFullBleed(true);
                }
                postItemView.setIsGalleryPost(isGallery);
                itemView.setTag(feedItem);

                // A sponsored post's action button carries the item and routes taps through
                // onClick.
                if (feedItem.sponsored) {
                    FLButton sponsoredActionButton = postItemView.getSponsoredActionButton();
                    sponsoredActionButton.setTag(feedItem);
                    sponsoredActionButton.setOnClickListener(this);
                }
            }
        } else if ("web".equals(itemType)) {
            itemView = new WebItemView(inflater.getContext());
            itemView.setTag(feedItem);
        } else if (feedItem.isAlbum()) {
            // Don't show albums with no items
            if (feedItem.items != null && !feedItem.items.isEmpty()) {
                AlbumItemView albumItemView = (AlbumItemView) inflater.inflate(R.layout.album_item_view, parent, false);
                itemView = albumItemView;
                albumItemView.findViewById(R.id.item_view).setTag(feedItem);
            }
        } else if (itemType.equals("audio")) {
            if (FlipboardApplication.instance.tabletMode) {
                AudioItemView audioItemView = (AudioItemView) inflater.inflate(R.layout.audio_item_view, parent, false);
                itemView = audioItemView;
                audioItemView.findViewById(R.id.item_view).setTag(feedItem);
            } else {
                AudioView audioView = (AudioView) inflater.inflate(R.layout.audio_view, parent, false);
                itemView = audioView;
                audioView.isPaged = true;
                int topPadding;
                int titleMaxLines;
                // On phones a full-bleed audio item gets extra top padding and three title lines.
                // Otherwise titles stop at two lines. A franchise page then uses the smaller
                // landscape artwork and a single line.
                if (isFullBleedImage && FlipboardApplication.instance.isPhone()) {
                    topPadding = audioView.getResources()
                            .getDimensionPixelSize(R.dimen.audio_view_padding_top_with_full_bleed);
                    titleMaxLines = 3;
                } else {
                    audioView.statusView.setStatusMaxLines(2);
                    titleMaxLines = 2;
                    topPadding = 0;
                }
                audioView.setPadding(0, topPadding, 0, 0);

                int portraitAudioItemDimen = audioView.getResources().getDimensionPixelSize(R.dimen.item_portrait_audio);
                int landscapeAudioItemDimen = audioView.getResources().getDimensionPixelSize(R.dimen.item_landscape_audio);
                ViewGroup.LayoutParams layoutParams = audioView.imageView.getLayoutParams();
                if (isFranchise) {
                    layoutParams.height = landscapeAudioItemDimen;
                    layoutParams.width = landscapeAudioItemDimen;
                    audioView.statusView.setStatusMaxLines(1);
                } else {
                    layoutParams.height = portraitAudioItemDimen;
                    layoutParams.width = portraitAudioItemDimen;
                    audioView.statusView.setStatusMaxLines(titleMaxLines);
                }
                audioView.imageView.setLayoutParams(layoutParams);
                itemView.setTag(feedItem);
            }
        } else if (itemType.equals("list")) {
            itemView = (ListItemView) inflater.inflate(R.layout.list_item_view, parent, false);
        } else if (itemType.equals("section")) {
            if (FlipboardApplication.instance.isPhone()) {
                SectionLinkItemView sectionLinkItemView = (SectionLinkItemView) inflater.inflate(
                        R.layout.section_link_item_view, parent, false);
                itemView = sectionLinkItemView;
                sectionLinkItemView.setIsFullBleed(isFullBleedImage);
            } else {
                itemView = (ViewGroup) inflater.inflate(R.layout.section_link_item_view_tablet, parent, false);
            }
            itemView.setTag(feedItem);
        } else if (itemType.equals("sectionCover")) {
            // Under the tab root style a section cover uses the scrolling header view. Otherwise
            // it uses the cover item view, which is kept in coverItemView.
            if (FlipboardManager.instance.getRootScreenStyle() == FlipboardManager.RootScreenStyle.TAB) {
                itemView = (SectionCover) inflater.inflate(R.layout.section_cover, parent, false);
            } else {
                coverItemView = (CoverSectionItemView) inflater.inflate(R.layout.cover_section_item_view, parent, false);
                itemView = coverItemView;
            }
            itemView.setTag(feedItem);
        } else if (itemType.equals("synthetic-client-app-cover")) {
            CoverPage coverPage = (CoverPage) inflater.inflate(R.layout.cover_page_view, parent, false);
            itemView = coverPage;
            coverPage.init();
        } else if (itemType.equals("synthetic-client-profile-page")) {
            if (FlipboardApplication.instance.isPhone()) {
                itemView = (ProfileCover) inflater.inflate(R.layout.profilecover, parent, false);
            } else {
                itemView = (ProfileBioItemView) inflater.inflate(R.layout.profile_bio_view, parent, false);
            }
        } else if (itemType.equals("synthetic-client-profile-summary-item")) {
            itemView = (ProfileSummaryItemView) inflater.inflate(R.layout.profile_summary_view, parent, false);
        } else if (itemType.equals("synthetic-action-refresh")) {
            itemView = (ViewGroup) inflater.inflate(R.layout.item_refresh_section, parent, false);
        } else if (feedItem.isActivityItem()) {
            ActivityItemView activityItemView = (ActivityItemView) inflater.inflate(R.layout.activity_item_view,
                    parent, false);
            // Activity items show the referred item, without large size or franchise styling, and
            // their tags point at that item.
            ViewGroup subview = createItemView(inflater, activityItemView, feedItem.refersTo, area, false, false, 0, 0);
            activityItemView.setChildView(subview);
            activityItemView.setTag(feedItem.refersTo);
            subview.setTag(feedItem.refersTo);
            itemView = activityItemView;
        } else if (feedItem.isNativeAd()) {
            NativeAdItemView nativeAdItemView = (NativeAdItemView) inflater.inflate(R.layout.native_ad_item, parent,
                    false);
            ViewGroup itemAdView = createItemView(inflater, nativeAdItemView, feedItem.refersTo, area, false, false, 0, 0);
            itemAdView.setOnLongClickListener(this);
            nativeAdItemView.setChildView(itemAdView);
            itemView = nativeAdItemView;
        }

        return itemView;
    }

    /**
     * Before the page host is measured its width is 0, so the screen width is used instead.
     */
    final int getViewWidth() {
        int viewWidth = 0;
        if (flipViews != null) {
            viewWidth = flipViews.getWidth();
        }
        return viewWidth == 0 ? AndroidUtil.getScreenWidth() : viewWidth;
    }

    /**
     * Same fallback as getViewWidth, using the screen height.
     */
    final int getViewHeight() {
        int viewHeight = 0;
        if (flipViews != null) {
            viewHeight = flipViews.getHeight();
        }
        return viewHeight == 0 ? AndroidUtil.getScreenHeight() : viewHeight;
    }

    /**
     * The items onOptionsItemSelected handles, grouped by where they apply; the pages' bars list them.
     */
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Items share a group id where they are shown together: compose, edit and contributors all
        // fall under the edit group, and the three developer items share group 34234.
        menu.add(Menu.NONE, R.id.force_refresh, Menu.NONE, R.string.widget_refresh);
        menu.add(Menu.NONE, R.id.section_to_top, Menu.NONE, R.string.section_to_top);
        menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.share_section);
        menu.add(Menu.NONE, R.id.all_sections, Menu.NONE, R.string.all_sections);
        menu.add(R.id.search, R.id.search, Menu.NONE, R.string.search_hint);
        menu.add(R.id.checkout, R.id.checkout, Menu.NONE, R.string.checkout);
        menu.add(R.id.share_to_facebook, R.id.share_to_facebook, Menu.NONE, R.string.share_to_facebook);
        menu.add(R.id.edit_magazine_details, R.id.compose, Menu.NONE, R.string.compose);
        menu.add(R.id.edit_magazine_details, R.id.edit_magazine_details, Menu.NONE, R.string.edit);
        menu.add(R.id.edit_magazine_details, R.id.show_contributors, Menu.NONE, R.string.contributors);
        menu.add(34234, 34234, Menu.NONE, "Layout density");
        menu.add(34234, 34235, Menu.NONE, "Insert fake items");
        menu.add(34234, 34236, Menu.NONE, "Load native ad");
    }

    /**
     * Shows each group where it applies, as the section is now: the magazine's items in a magazine
     * of the user's own, the numbered ones in developer mode.
     */
    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        // Hides the developer tools outside developer mode. Contributors are fetched lazily for
        // magazines the user owns, so the contributors item has data later.
        boolean ownMagazine = flipboardManager.user.getMagazine(section.tocSection.magazineTarget) != null;
        menu.setGroupVisible(R.id.search, FlipboardApplication.instance.tabletMode
                || FlipboardManager.instance.developerMode && getActivity() instanceof SectionTabletActivity);
        menu.setGroupVisible(R.id.checkout, section.meta.ecommerceCheckoutURL != null);
        menu.setGroupVisible(R.id.share_to_facebook, section.tocItem != null && flipboardManager.user.hasAccount("facebook"));
        menu.setGroupVisible(R.id.edit_magazine_details, ownMagazine);
        menu.setGroupVisible(34234, FlipboardManager.instance.developerMode);
        if (ownMagazine && section.contributors == null) {
            section.fetchContributors(null);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Always returns false. The edit and public-edit items fall through the negated condition
        // to the final branch, where isPublic stays true only for public edit.
        boolean isPublic = true;
        SectionTabletView tabletView = (SectionTabletView) this.flipViews;
        if (item.getItemId() == R.id.section_to_top) {
            tabletView.flipToStart();
            if (adManager != null) {
                // Ad work uses the page index read after flipping to the start.
                int index = tabletView.getCurrentViewIndex();
                flipboardManager.runTask("SectionFragment:onOptionsItemSelected:R.id.section_to_top",
                        new SectionFragment$26(this, index));
            }
        } else if (item.getItemId() == R.id.search) {
            UsageManagerV1.instance.logEventLocally("nanoSearchButtonTapped");
            openSearch();
        } else if (item.getItemId() == R.id.all_sections) {
            ContentDrawerActivity.openContentDrawer(getActivity());
            if (scrubber != null) {
                scrubber.setVisibility(View.INVISIBLE);
            }
        } else if (item.getItemId() == R.id.compose) {
            startActivity(new Intent(getActivity(), ComposeActivity.class).putExtra("extra_section_id", section.tocSection.remoteid));
        } else if (item.getItemId() == R.id.checkout) {
            checkoutTapCount++;
            String checkoutURL = section.meta.ecommerceCheckoutURL;
            if (checkoutURL != null) {
                AndroidUtil.openUrl(getActivity(), checkoutURL);
            }
            UsageEvent checkoutEvent = new UsageEvent(UsageEvent$EventAction.view_cart, UsageEvent$EventCategory.general);
            checkoutEvent.set(UsageEvent$CommonEventData.item_partner_id, section.meta.partnerId);
            checkoutEvent.submit();
        } else if (item.getItemId() == R.id.force_refresh) {
            // A force refresh syncs this one section.
            new SyncJob((FlipboardActivity) getActivity(), Collections.singletonList(section)).start();
        } else if (item.getItemId() != R.id.edit_magazine && item.getItemId() != R.id.edit_magazine_public) {
            if (item.getItemId() == R.id.show_contributors) {
                showContributors();
            } else if (item.getItemId() == R.id.edit_magazine_details) {
                EditMagazineActivity.open(section, (FlipboardActivity) getActivity());
            } else if (item.getItemId() == R.id.share) {
                ShareHelper.shareSection((FlipboardActivity) getActivity(), section);
            } else if (item.getItemId() == R.id.share_to_facebook) {
                ShareHelper.shareItem(section, section.tocItem, new SectionFragment$29(this));
            } else if (item.getItemId() == 34234) {
                Intent intent = new Intent(getActivity(), SettingsDensityActivity.class);
                intent.putExtra("sid", section.tocSection.remoteid);
                startActivityForResult(intent, 20035);
            } else if (item.getItemId() == 34235) {
                // debug: insert fake items as if they were fetched
                if (section.setInProgress(true)) {
                    if (debugItems == null) {
                        debugItems = new ArrayList<>();
                    }

                    List<FeedItem> newItems = new ArrayList<>();
                    String dateStr = new SimpleDateFormat("E HH:mm:ss").format(new Date());

                    for (int i = 0; i < 10; i++) {
                        String newTitle = Format.format("%s item %d", dateStr, Integer.valueOf(i + 1));
                        FeedItem fakeItem = new FeedItem();
                        fakeItem.id = newTitle;
                        fakeItem.title = newTitle;
                        fakeItem.dateCreated = System.currentTimeMillis() / 1000L;
                        fakeItem.type = "post";
                        fakeItem.service = "fake-synthetic";
                        debugItems.add(i, fakeItem);
                    }

                    newItems.addAll(debugItems);
                    newItems.addAll(section.getItems());

                    if (currentViewIndex == 0) {
                        showFetchProgress();
                        pendingRefresh = true;
                        refreshedSinceLoad = true;
                    } else {
                        FlipboardActivity activity = (FlipboardActivity) this.getActivity();
                        if (activity != null) {
                            FLToast.makeText(activity, "Refreshing", Toast.LENGTH_SHORT).show();
                        }
                    }

                    FlipboardManager.instance.postDelayed(2000L, new SectionFragment$30(this, newItems));
                } else {
                    ((FlipboardActivity) getActivity()).getToaster().show(R.drawable.toast_error_icon, "Section is already fetching");
                }
            } else if (item.getItemId() == 34236) {
                NativeAd ad = new NativeAd((FlipboardActivity) getActivity(), "YOUR_FACEBOOK_PLACEMENT_ID");
                ad.a = new SectionFragment$31(this, ad);
                ad.a();
            }
        } else {
            FLProgressDialogFragment progressDialog = new FLProgressDialogFragment();
            progressDialog.setMessage(R.string.loading_message);
            progressDialog.listener = new SectionFragment$27(this);
            progressDialog.show(getFragmentManager(), "loading");
            if (item.getItemId() != R.id.edit_magazine_public) {
                isPublic = false;
            }
            FlipboardManager.instance.editMagazine(section.tocSection.remoteid, section.getDisplayTitle(),
                    section.tocSection.getImage(), "", "", isPublic,
                    new SectionFragment$28(this, progressDialog, isPublic));
        }
        return false;
    }

    public void onSubsectionClicked(View v) {
        // Only sections with a sidebar open the subsection picker. With no view given, the title
        // button of the current page is used.
        if (section.hasSidebar()) {
            if (v == null) {
                v = getFlipTransitionViews().getPageView(getFlipTransitionViews().getCurrentViewIndex())
                        .findViewById(R.id.section_title_button);
            }
            Intent intent = new Intent(getActivity(), SubsectionActivity.class);
            intent.putExtra(SubsectionActivity.EXTRA_SERVICE, section.tocSection.service);
            intent.putExtra(SubsectionActivity.EXTRA_SECTION_ID, section.tocSection.remoteid);
            startActivityForResult(intent, 20023);
            getActivity().overridePendingTransition(R.anim.no_anim, 0);

            // The pressed color follows the style stored in the button's tag. The button is
            // remembered so onActivityResult can clear the highlight.
            String style = (String) v.getTag();
            if (style != null && style.equalsIgnoreCase("use_white_icons")) {
                v.setBackgroundResource(R.color.section_title_button_pressed_white);
            } else {
                v.setBackgroundResource(R.color.section_title_button_pressed);
            }
            subsectionTitleView = v;
            UsageManagerV1.instance.logEventLocally("sectionTitleButtonTapped");
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        int newFlipCount = 0;
        super.onActivityResult(requestCode, resultCode, data);
        // Subsection picker result: any other section opens, added as pending when unknown, with
        // masthead source info.
        if (requestCode == 20023) {
            if (subsectionTitleView != null) {
                subsectionTitleView.setBackgroundDrawable(null);
            }
            if (resultCode == Activity.RESULT_OK && data != null) {
                String sid = data.getStringExtra("sid");
                if (!section.matchesRemoteId(sid)) {
                    Section toSection = flipboardManager.user.findSection(sid);
                    if (toSection == null) {
                        toSection = new Section(sid, "Title", "Service", "image", false);
                        flipboardManager.user.addPendingSection(toSection);
                    }
                    Bundle sourceInfo = new Bundle();
                    sourceInfo.putString("source", "masthead");
                    String sectionGroupId = data.getStringExtra("extra_section_group_id");
                    if (sectionGroupId != null) {
                        sourceInfo.putString("sectionGroupIdentifier", sectionGroupId);
                    }
                    sourceInfo.putString("originSectionIdentifier", section.tocSection.remoteid);
                    startActivity(toSection.getIntent(getActivity(), sourceInfo));
                }
            }
        } else if (requestCode == 20034) {
            if (data != null) {
                int pageIndex = indexOfItem(data.getStringExtra("extra_result_item_id"));
                boolean pageChanged = pageIndex >= 0 && pageIndex != currentViewIndex;
                if (pageChanged) {
                    setCurrentViewIndex(pageIndex);
                    FlipTransitionViews pagesHost = getFlipTransitionViews();
                    if (flipViews != null) {
                        pagesHost.setCurrentViewIndex(pageIndex);
                        setScrubberPosition(pageIndex);
                    }
                    if (adManager != null) {
                        adManager.setCurrentPage(pageIndex);
                        recordImpressions(pageIndex);
                    }
                }

                if (data.getBooleanExtra("extra_result_is_flipmag", false) || pageChanged) {
                    FlipboardManager.instance.runTask("SectionFragment:onAcitivtyResult:REQUEST_CODE_DETAIL_VIEW",
                            new SectionFragment$32(this, pageIndex));
                }
            }
        } else if (requestCode == 7737 && resultCode == Activity.RESULT_OK && data != null) {
            acceptContributorInvite(JsonSerializationWrapper.fromJsonString(data.getStringExtra("extra_invite"),
                    Invite.class));
        } else if (requestCode == 20035
                && !JavaUtil.objectsEqual(section.getProminenceType(), initialDensity)) {
            Bundle sourceInfo = new Bundle();
            sourceInfo.putString("source", "prominenceOverride");
            FlipboardActivity activity = (FlipboardActivity) getActivity();
            startActivity(section.getIntent(activity, sourceInfo));
            activity.overridePendingTransition(0, 0);
            activity.finish();
        }

        // Every result with extras adds its flip count and active time. A pages_since_last_ad
        // value of -1 means the extra was absent and the ad pacing is left alone.
        if (data != null) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                newFlipCount = extras.getInt("usage_intent_extra_flipcount", 0);
                extraActiveTime += extras.getLong("extra_result_active_time", 0L);
                if (adManager != null) {
                    int pageOffsetSinceAd = extras.getInt("pages_since_last_ad", -1);
                    if (pageOffsetSinceAd >= 0) {
                        adManager.pagesSinceLastAd = pageOffsetSinceAd;
                    }
                }
            }
            usageFlipCount += newFlipCount;
        }
    }

    /**
     * Returns the page index of the group holding the item id, or -1. Album entries and the
     * referring items of list cards also match. For groups [[a], [album of x, y]] and id "y" it
     * returns 1.
     */
    final int indexOfItem(String itemId) {
        if (groups == null) {
            return -1;
        }

        boolean found = false;
        int idx = 0;
        int num = groups.size();

        for (int i = 0; i < num && !found; i++) {
            List<FeedItem> items = groups.get(i).items;
            int remaining = items.size();

            for (int j = 0; j < remaining && !found; j++) {
                FeedItem item = items.get(j);

                String verifierId = item.id;
                if (item.isAlbum()) {
                    // Check album assets for match
                    int numItemsInAlbum = item.items.size();
                    for (int albumIndex = 0; albumIndex < numItemsInAlbum && !found; albumIndex++) {
                        found = item.items.get(albumIndex).id.equals(itemId);
                    }
                } else if (verifierId == null) {
                    // list cards are matched by their referring items
                    if (item.referredByItems != null && !item.referredByItems.isEmpty()) {
                        int n = item.referredByItems.size();
                        for (int referrerIndex = 0; referrerIndex < n && !found; referrerIndex++) {
                            found = item.referredByItems.get(referrerIndex).id.equals(itemId);
                        }
                    }
                } else {
                    found = verifierId.equals(itemId);
                }
            }

            // idx advances only past groups without a match, so on a hit it equals that group's
            // index.
            if (!found) {
                idx++;
            }
        }

        return found ? idx : -1;
    }

    @Subscribe
    public void onHideItemEvent(SectionFragment$ItemHidden event) {
        String itemId = event.item.id;
        int hiddenText = event.messageResId;
        SectionTabletView tabletView = (SectionTabletView) this.flipViews;
        if (tabletView != null) {
            List<ItemView> itemViews = new ArrayList<>();
            tabletView.collectItemViewsInRange(0, Integer.MAX_VALUE, itemViews);
            for (ItemView itemView : itemViews) {
                if (itemId.equals(itemView.getItem().id)) {
                    ViewGroup viewGroup = (ViewGroup) itemView;
                    viewGroup.removeAllViews();
                    viewGroup.setTag(null);
                    View hiddenMessage = View.inflate(viewGroup.getContext(), R.layout.item_hidden_message, null);
                    ((FLTextIntf) hiddenMessage.findViewById(R.id.item_hidden_message))
                            .setText(tabletView.getContext().getResources().getString(hiddenText));
                    ((SectionPage) viewGroup.getParent()).replaceItemView(viewGroup, hiddenMessage);
                }
            }
        }
        // Also makes pages built later hide items for which belongsToFlipboard is true.
        itemsHidden = true;
    }

    /**
     * Rebuilds page 0 from the section's current cover item. Using insertGroup keeps the gap index
     * and franchise checks in step. The page host then swaps its first page.
     */
    public final void replaceSectionCover() {
        sectionCoverItem = section.coverItem;
        Group coverGroup = new Group(section, getBackupTemplate(), sectionCoverItem, false);
        SectionPage coverPage = getPageForGroup(getActivity(), coverGroup);
        if (!groups.isEmpty()) {
            groups.remove(0);
        }
        insertGroup(0, coverGroup);
        if (section.isPublic()) {
            coverPage.showPublicControls();
        }
        coverPage.setSectionHeader(section);
        coverPage.setScrubber(scrubber);
        coverPage.setup();
        coverPage.finishSetup();
        flipViews.replaceFirstPage(coverPage);
    }

    public final void refreshScrubber() {
        if (scrubber != null) {
            scrubber.refresh();
        }
    }

    final void setScrubberPageCount(int numPages) {
        if (scrubber != null) {
            scrubber.setNumberOfPages(numPages);
        }
    }

    final void setScrubberPosition(int position) {
        if (scrubber != null) {
            scrubber.setPosition(position);
        }
    }

    /**
     * Tablets show loading on the scrubber; phones add the loading page once.
     */
    private void setLoadingState() {
        if (scrubber != null) {
            scrubber.setLoading(true);
        } else if (getFlipTransitionViews() != null && !loadingShown) {
            showLoadingPage();
        }
    }

    /**
     * Creates the section ad manager and its observer once, both with double-checked locking on
     * adLock. Ads are requested from the given page only when the manager is new. Sections without
     * items get no ads.
     */
    private void initAds(int fromPageIndex) {
        if (section.hasItems()) {
            boolean createdManager;
            if (adManager == null) {
                synchronized (adLock) {
                    if (adManager == null) {
                        adManager = FLAdManager.forSection(section.tocSection.remoteid);
                        createdManager = true;
                    } else {
                        createdManager = false;
                    }
                }
            } else {
                createdManager = false;
            }
            SectionFragment$35 observer = null;
            if (adManagerObserver == null) {
                synchronized (adLock) {
                    if (adManagerObserver == null) {
                        observer = new SectionFragment$35(this);
                        adManagerObserver = observer;
                    }
                }
            }

            if (observer != null) {
                adManager.addObserver(observer);
            }
            if (createdManager) {
                adManager.requestAds(fromPageIndex, 0);
            }
        }
    }

    /**
     * Inserts the next pending ad as a page, using the page index the ad names. It waits for no
     * batch, because the addingPages guard makes it a no-op while pagination runs.
     */
    final void tryCreateAndInsertAdPage(FLAdManager manager) {
        SectionAdPage adPage = null;
        FlipboardManager.checkThread("tryCreateAndInsertAdPage");
        int index;
        if (this.flipViews != null) {
            index = this.flipViews.getCurrentViewIndex();
        } else {
            index = 0;
        }
        // A null or non-franchise manager first makes sure the section ad manager exists.
        if (manager == null || manager.franchiseMeta == null) {
            initAds(index);
        }
        boolean hasAd;
        if (manager != null && this.flipViews != null) {
            groups.size();
            hasAd = manager.hasPendingAd();
        } else {
            SectionFragment.templateLog.warning("tryCreateAndInsertAdPage: unable to init ads %t");
            hasAd = false;
        }
        if (hasAd) {
            if (addingPages.compareAndSet(false, true)) {
                try {
                    int groupCount = groups.size();
                    FLAdManager$AdAsset adAsset = manager.getAdAsset(index, groupCount);
                    // The ad's page must not be past the last group. With 10 groups, an ad for
                    // page 7 becomes page 7 and the old page 7 shifts to 8.
                    if (adAsset != null && adAsset.ad.getPage() <= groupCount) {
                        int pos = adAsset.ad.getPage();
                        FeedItem adItem = new FeedItem();
                        adItem.type = "image";
                        adItem.service = section.tocSection.service;
                        Group.AdGroup adGroup = new Group.AdGroup(section, getBackupTemplate(), adItem, adAsset);
                        if (manager.franchiseMeta != null) {
                            adGroup.franchiseMeta = manager.franchiseMeta;
                        }
                        // Only ads with content get a page. A content-less ad is consumed without
                        // any insertion.
                        if (adAsset.content != null) {
                            adPage = new SectionAdPage(getActivity(), adGroup, section, adAsset.ad);
                            AdItemView adItemView = (AdItemView) View.inflate(getActivity(), R.layout.ad_item_view, null);
                            Point adSize = FLAdManager.getAdSize();
                            adItemView.bind(adAsset, adSize.x, adSize.y);
                            adItemView.setVideoInfo(adAsset.ad.video_info);
                            adPage.addItemView(adItemView);
                            adPage.isFullBleed = true;
                        }

                        FlipTransitionViews pagesHost = this.flipViews;
                        if (pagesHost != null && adPage != null) {
                            insertGroup(pos, adGroup);
                            adPage.setup();
                            adPage.finishSetup();
                            pagesHost.addPage(pos, adPage);
                            setScrubberPageCount(groups.size());
                        }
                    }
                } finally {
                    addingPages.set(false);
                }
            }
        }
    }

    /**
     * Removes every ad group and ad page, walking from the end so removals do not shift indices
     * still to be visited. Groups and views are checked separately at each index.
     */
    private void clearAdPagesAndReinitAds() {
        FlipboardManager.checkThread("clearAdPagesAndReinitAds");
        FlipTransitionViews pagesHost = getFlipTransitionViews();
        if (pagesHost != null) {
            for (int i = groups.size() - 1; i >= 0; i--) {
                if (groups.get(i) instanceof Group.AdGroup) {
                    groups.remove(i);
                }
                if (pagesHost.getPageView(i) instanceof SectionAdPage) {
                    pagesHost.removePage(i);
                }
            }
        }
        if (adManager != null && flipViews != null) {
            int newIndex = flipViews.getCurrentViewIndex();
            adManager.requestAds(newIndex, 0);
            recordImpressions(newIndex);
        }
    }

    /**
     * Looked up by name on first use and then shared by all instances.
     */
    static SectionPageTemplate getBackupTemplate() {
        if (backupTemplate == null) {
            backupTemplate = FlipboardApplication.instance.getTemplateByName("Backup");
        }
        return backupTemplate;
    }

    /**
     * Finds the action bar inside the child of the page host at the current index, or returns
     * null.
     */
    @Override
    public final FLActionBar getActionBar() {
        FlipTransitionViews pagesHost = getFlipTransitionViews();
        if (pagesHost != null) {
            View child = pagesHost.getChildAt(currentViewIndex);
            if (child != null) {
                return (FLActionBar) child.findViewById(R.id.fl_action_bar);
            }
        }
        return null;
    }

    public void onPageboxClick(View view) {
        FeedItem feedItem = (FeedItem) view.getTag();
        Section section = new Section(feedItem.remoteid, feedItem.title, null, null, false);
        flipboardManager.user.addPendingSection(section);
        Bundle sourceInfo = new Bundle();
        sourceInfo.putString("source", "pagebox");
        sourceInfo.putString("sectionGroupIdentifier", feedItem.groupId);
        // List and grid pageboxes report "list" and "grid"; other types are reported as they are.
        sourceInfo.putString("presentationStyle",
                feedItem.sidebarType != null && "pageboxList".equals(feedItem.sidebarType) ? "list"
                        : feedItem.sidebarType != null && "pageboxGrid".equals(feedItem.sidebarType) ? "grid"
                        : feedItem.sidebarType);
        if (feedItem.sponsoredCampaign != null) {
            sourceInfo.putString("sponsoredCampaign", feedItem.sponsoredCampaign);
        }
        sourceInfo.putString("originSectionIdentifier", this.section.tocSection.remoteid);
        startActivity(section.getIntent(getActivity(), sourceInfo));
        FLAdManager.trackClick(feedItem.clickValue, (List) null);
    }

    public void showContributors() {
        if (section.contributors != null && !section.contributors.isEmpty()) {
            ContributorsDialog dialog = new ContributorsDialog();
            dialog.section = section;
            dialog.listener = new SectionFragment$36(this);
            dialog.show(((FlipboardActivity) getActivity()).getSupportFragmentManager(), "edit_contributors");
        }
    }

    /**
     * Syncs the user, then forces a fetch. pendingRefresh makes processNewItems confirm the
     * refresh even when no items changed.
     */
    public final void refreshSection() {
        section.debugLog.startEntry();
        section.debugLog.append("SectionFragment.refreshSection() called\n");
        flipboardManager.syncUser(flipboardManager.user);
        if (section.fetchNew(true, (Callback) null, (Bundle) null)) {
            showFetchProgress();
            pendingRefresh = true;
            refreshedSinceLoad = true;
        }
    }

    /**
     * A cancelable dialog under the tag that dismissFetchProgress looks up.
     */
    private void showFetchProgress() {
        FlipboardActivity activity = (FlipboardActivity) this.getActivity();
        if (activity != null) {
            FLProgressDialogFragment progressDialog = new FLProgressDialogFragment();
            progressDialog.cancelable = true;
            progressDialog.setMessage(R.string.feed_fetch_progress_dialog_msg);
            progressDialog.listener = new SectionFragment$37(this);
            progressDialog.show(activity, "feed_fetch_progress");
        }
    }

    public final int getCurrentPageIndex() {
        return flipViews != null ? flipViews.getCurrentViewIndex() : 0;
    }

    final void dismissFetchProgress() {
        FragmentManager manager = getFragmentManager();
        if (manager != null) {
            FLDialogFragment progressDialog = (FLDialogFragment) manager.findFragmentByTag("feed_fetch_progress");
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * The loading page is built once and reused. It is appended only when not already attached.
     */
    private void showLoadingPage() {
        if (flipViews != null && !loadingShown) {
            if (this.loadingPage == null) {
                this.loadingPage = new LoadingPage(flipViews.getContext(), section);
                this.loadingPage.setIsOpenedFromThirdParty(openedFromThirdParty);
                this.loadingPage.setup();
            }
            LoadingPage loadingPage = this.loadingPage;
            FlipboardManager.instance.runOnUiThread(new LoadingPage$1(loadingPage));
            if (this.loadingPage.getParent() == null) {
                flipViews.addPage(-1, this.loadingPage);
            }
            loadingShown = true;
        }
    }

    /**
     * The tablet view is told even when no loading page was attached.
     */
    final void removeLoadingPage() {
        if (flipViews != null) {
            if (loadingPage != null && loadingPage.getParent() != null) {
                flipViews.removePage(loadingPage);
            }
            ((SectionTabletView) flipViews).onLoadingPageRemoved();
            loadingShown = false;
        }
    }

    /**
     * Records the page impression with its franchise's manager, or else with the section's
     * manager, passing the ad when the page is an ad page. Pagebox and item impressions are
     * tracked too, with tracking URLs only for sponsored items.
     */
    final void recordImpressions(int pageIndex) {
        if (groups.size() > pageIndex && flipViews != null) {
            View pageView = flipViews.getPageView(pageIndex);
            Ad ad = pageView instanceof SectionAdPage ? ((SectionAdPage) pageView).getAd() : null;
            Group group = groups.get(pageIndex);
            if (group.franchiseMeta != null) {
                FLAdManager activeAdManager = franchiseAdManagers.get(group.franchiseMeta.franchiseId);
                if (activeAdManager != null) {
                    activeAdManager.recordImpression(pageIndex, ad);
                }
            } else if (adManager != null) {
                adManager.recordImpression(pageIndex, ad);
            }

            if (group.sidebarGroup != null) {
                List<FeedItem> sidebarItems = group.sidebarGroup.getItems();
                if (sidebarItems != null) {
                    for (FeedItem sidebarItem : sidebarItems) {
                        if (sidebarItem.impressionValue != null) {
                            FLAdManager.trackImpression(sidebarItem.impressionValue,
                                    FLAdManager$ImpressionEvent.IMPRESSION, null);
                        }
                    }
                }
                if (group.sidebarGroup.impressionValue != null) {
                    FLAdManager.trackImpression(group.sidebarGroup.impressionValue,
                            FLAdManager$ImpressionEvent.IMPRESSION, null);
                }
            }
            if (group.items != null) {
                for (FeedItem feedItem : group.items) {
                    if (feedItem.impressionValue != null || feedItem.sponsored) {
                        FLAdManager.trackImpression(
                                feedItem.impressionValue,
                                FLAdManager$ImpressionEvent.IMPRESSION,
                                feedItem.sponsored ? feedItem.impressionTrackingUrls : null
                        );
                    }
                }
            }
        }
    }

    /**
     * Returns a copy, or null when there is no view or the index is out of range.
     */
    public final List<FeedItem> getCurrentPageItems() {
        return flipViews != null && flipViews.getCurrentViewIndex() >= 0 &&
                flipViews.getCurrentViewIndex() < groups.size()
                ? new ArrayList<>(groups.get(flipViews.getCurrentViewIndex()).items)
                : null;
    }

    /**
     * True as soon as any item on any page is muted for this section.
     */
    public final boolean containsUserItem() {
        for (Group group : groups) {
            for (FeedItem possibleUserItem : group.items) {
                if (FlipboardManager.instance.user.isItemMuted(possibleUserItem, section.tocSection.remoteid)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds the synthetic app cover page under a fixed id. When the config enables interstitials
     * it becomes a home feed cover, which getPageForGroup renders with the cover view.
     */
    private Group createAppCoverGroup() {
        FeedItem coverItem = new FeedItem();
        coverItem.type = "synthetic-client-app-cover";
        coverItem.id = "synthetic-client-app-cover";
        Group group = new Group(section, getBackupTemplate(), coverItem, false);
        if (FlipboardManager.instance.getAppConfig().EnableCoverStoriesInterstitials) {
            group.isHomeFeedCover = true;
        }
        return group;
    }

    /**
     * Tablets open the search screen. In developer mode on phones the hosting section activity
     * opens its own search.
     */
    public final void openSearch() {
        if (FlipboardApplication.instance.tabletMode) {
            Intent intent = new Intent(getActivity(), SearchTabletActivity.class);
            intent.putExtra("extra_origin_section_id", section.tocSection.remoteid);
            getActivity().startActivity(intent);
        } else if (FlipboardManager.instance.developerMode) {
            ((SectionTabletActivity) getActivity()).openSearch();
        }
    }
}
