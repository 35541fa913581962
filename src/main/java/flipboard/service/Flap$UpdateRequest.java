/*
 * Fetches feed updates for a batch of sections in one streamed POST and routes each returned item
 * to the matching section's observer. Callers queue sections with addSection, and may also set
 * cover sections or itemLimit, then call enqueue. With no sections queued, enqueue finishes at
 * once; otherwise performRequest runs through the base request. It builds the query, sends the ids
 * of items already held so the server can answer with abbreviated entries, and reads the JSON
 * stream one item at a time. It handles user metadata, per-section meta and end-of-stream markers,
 * and plain items, checking the cancelled flag between items. finishRequest then releases the
 * sections and removes duplicate user sections.
 */
package flipboard.service;

import android.os.Bundle;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import flipboard.abtest.Experiments;
import flipboard.abtest.testcase.BundledHomeFeedOnboarding;
import flipboard.gui.FLWebView;
import flipboard.io.NetworkManager;
import flipboard.io.UsageEventV1;
import flipboard.json.JsonIterator;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.ConfigSetting;
import flipboard.model.FeedItem;
import flipboard.model.TocSection;
import flipboard.usage.UsageEvent;
import flipboard.usage.UsageEvent$CommonEventData;
import flipboard.usage.UsageEvent$EventAction;
import flipboard.usage.UsageEvent$EventCategory;
import flipboard.util.AndroidUtil;
import flipboard.util.Callback;
import flipboard.util.Format;
import flipboard.util.HttpUtil;
import flipboard.util.JavaUtil;
import flipboard.util.Log;
import flipboard.util.Observer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.hockeyapp.android.ExceptionHandler;

public class Flap$UpdateRequest extends Flap$FlapRequest {

    /**
     * Used only on a 418 response, where it receives null; when it is null, the maintenance notice
     * is shown instead, and only if wasAutoRefresh is true.
     */
    public Callback<Object> callback;
    /**
     * Set when a section is queued with a non-null page key, and a second such section makes
     * addSection throw. It also selects the load-more timing metrics and leaves refreshPending
     * untouched at end of stream.
     */
    boolean loadingMore;
    final boolean wasAutoRefresh;
    /**
     * Set once by cancel. performRequest checks it after the response arrives and before each
     * streamed item.
     */
    boolean cancelled;
    /**
     * Wall-clock time of enqueue, so the end-of-stream totals include any delay before
     * performRequest starts.
     */
    long requestTime;

    final boolean authRequired = true;
    List<Section> coverSections;
    /**
     * Read from the manager when the request is built, so later changes to the setting don't
     * affect this request.
     */
    private boolean inlineAml = FlipboardManager.instance.inlineAmlEnabled;
    /**
     * Streaming parser over the response body, opened in performRequest and closed in its inner
     * finally block; nextItem reads from it.
     */
    private JsonIterator<FeedItem> itemIterator;
    /**
     * If non-null, invoked with null after finishRequest in performRequest's outer finally block.
     */
    private Callback finishCallback;
    /**
     * -1 means unset; any value of 0 or more overrides the configured limit, though a resulting 0
     * is still replaced by 10.
     */
    public int itemLimit = -1;
    private int itemCount = 0;
    /**
     * One entry per section accepted by addSection; performRequest keys them by remote id to route
     * streamed items.
     */
    final List<Flap$SectionInfo> sectionInfos;
    final Flap flap;

    /**
     * Registers the request in flap.updateRequests under that list's lock as soon as it is built,
     * before any section is queued.
     */
    Flap$UpdateRequest(Flap flap, User user, boolean wasAutoRefresh) {
        super(flap, user);
        this.flap = flap;
        this.wasAutoRefresh = wasAutoRefresh;
        this.sectionInfos = new ArrayList<>();
        synchronized (flap.updateRequests) {
            flap.updateRequests.add(this);
        }
    }

    /**
     * Copies the list, so later changes to the caller's list don't alter the coverSections URL
     * parameter.
     */
    public final void setCoverSections(List<Section> sections) {
        this.coverSections = new ArrayList<>(sections);
    }

    /**
     * Returns true only when the section was queued. A finished section with a page key is
     * skipped, and so is any placeholder section. For any other section, the result of
     * setInProgress(true) decides. toc lastUpdated is stamped when the section is queued, not when
     * it completes.
     */
    public final boolean addSection(Section section, String sectionId, Bundle bundle) {
        boolean addedSection = false;
        // Reports a page key that is non-null but blank, such as a single space, without throwing;
        // such a key still goes on below as a load-more request.
        if (FlipboardManager.instance.reportNonFatalExceptions && sectionId != null && sectionId.trim().length() == 0) {
            RuntimeException cause = new RuntimeException(Format.format("Pagekey: '%s', section: %s", sectionId, section.tocSection.remoteid));
            Exception e = new IllegalStateException("Added section with pagekey that is not null but still empty", cause);
            e.fillInStackTrace();
            ExceptionHandler.saveException(e, new FlCrashListener());
        }
        // Nothing is queued for a finished section that is asked for another page; only
        // needsUpdate is cleared.
        if (section.isFinished() && sectionId != null) {
            section.getDisplayTitle();
            section.needsUpdate = false;
        } else if (!section.meta.isPlaceHolder) {
            section.needsUpdate = false;
            // If setInProgress(true) returns false, the section stays unqueued and addSection
            // returns false, with needsUpdate already cleared.
            if (section.setInProgress(true)) {
                if (sectionId != null) {
                    if (this.loadingMore) {
                        // performRequest appends a single pageKey parameter, so a request can
                        // carry only one page key.
                        throw new UnsupportedOperationException("only one 'more' request at a time is supported");
                    }
                    this.loadingMore = true;
                }
                this.sectionInfos.add(new Flap$SectionInfo(section, sectionId, bundle, new Section$UpdateObserver(section)));
                long now = System.currentTimeMillis();
                section.tocSection.lastUpdated = now;
                addedSection = true;
            }
        }
        return addedSection;
    }

    @Override
    public final synchronized boolean cancel() {
        boolean noop = this.cancelled;
        if (!noop) {
            this.cancelled = true;
        }
        return !noop;
    }

    @Override
    public final void enqueue() {
        this.requestTime = System.currentTimeMillis();
        if (this.sectionInfos.size() > 0) {
            super.enqueue();
        } else {
            Flap.log.info("No sections to update!", new Object[0]);
            finishRequest();
        }
    }

    /**
     * Releases the request: it leaves flap.updateRequests unless cancelled, and each queued
     * section's in-progress flag is cleared to match the setInProgress(true) done in addSection.
     * Then only the first user section for each remote id is kept.
     */
    private void finishRequest() {
        if (!this.cancelled) {
            synchronized (this.flap.updateRequests) {
                this.flap.updateRequests.remove(this);
            }
        }
        for (Flap$SectionInfo sectionInfo : this.sectionInfos) {
            sectionInfo.section.setInProgress(false);
        }
        final User user = this.user;
        Set<String> remoteids = new HashSet<>();
        // HashSet.add returns false for a remote id already seen, so later repeats are removed;
        // for example, ids a, b, a removes the second a.
        for (Section section : user.sections) {
            // drop duplicate sections with the same remote id
            if (!remoteids.add(section.tocSection.remoteid)) {
                user.removeSection(section);
            }
        }
    }

    @Override
    protected final void performRequest() {
        String sectionId;
        Bundle bundle;
        Response resp;
        // Maps remote id to section info so each streamed item's sectionID finds its observer; two
        // infos with the same remote id keep the last.
        Map<String, Flap$SectionInfo> sectionInfoById = new HashMap<>(this.sectionInfos.size());
        // Encoded tokens of items already held, sent in the body; a set, so a repeat across
        // sections is sent once.
        Set<String> items = new HashSet<>();
        // Maps id to held item, so abbreviated entries in the stream can be expanded back to the
        // local copy.
        Map<String, FeedItem> origItemLookup = new HashMap<>();
        sectionId = null;
        bundle = null;
        ConfigSetting config = FlipboardManager.instance.getConfigSetting();
        int limit;
        // Precedence is an explicit itemLimit, then the load-more count when the only section has
        // a page key, else the initial count. For example, itemLimit -1 and one paged section with
        // FeedFetchLoadMoreItemCount 20 gives 20.
        if (this.itemLimit >= 0) {
            limit = this.itemLimit;
        } else if (this.sectionInfos.size() == 1 && this.sectionInfos.get(0).sectionId != null) {
            limit = config.FeedFetchLoadMoreItemCount;
        } else {
            limit = config.FeedFetchInitialItemCount;
        }
        // Zero from either source becomes 10; a negative config value passes through unchanged.
        if (limit == 0) {
            limit = 10;
        }
        // Every section is marked as updating before the request is sent. sectionId and bundle end
        // up holding the last section's values, which feed pageKey and the extra parameters below.
        for (Flap$SectionInfo sectionInfo : this.sectionInfos) {
            sectionInfo.section.beginUpdate();
            sectionInfoById.put(sectionInfo.section.tocSection.remoteid, sectionInfo);
            sectionId = sectionInfo.sectionId;
            bundle = sectionInfo.bundle;
            List<FeedItem> previousItems = sectionInfo.section.items;
            // Only full refreshes with no page key list held items, and at most limit per section
            // from the start of its list. For example, limit 3 lists the first three; a negative
            // limit still lists one.
            if (sectionId == null && previousItems != null) {
                // tell flap which items we already have so it can send them abbreviated
                int remaining = limit;
                for (FeedItem item : previousItems) {
                    // The token is the id followed by hashCode read as unsigned, then URL-encoded;
                    // for example, id abc with hashCode -1 becomes abc4294967295.
                    items.add(HttpUtil.urlEncode(item.id + (item.hashCode & 0xffffffffL)));
                    origItemLookup.put(item.id, item);
                    remaining--;
                    if (remaining <= 0) {
                        break;
                    }
                }
            }
        }
        // The comma-joined remote ids of every queued section, passed to buildUrl as the sections
        // parameter.
        String itemsParam = Format.joinFormatted(",", this.sectionInfos, new AbstractFormatVisitor<Flap$SectionInfo>() {
            public final String format(Flap$SectionInfo sectionInfo) {
                return sectionInfo.section.tocSection.remoteid;
            }
        });
        // Parameters after this point are appended to the string by hand, so each must begin with
        // an ampersand.
        String uri = this.flap.buildUrl("/v1/users/updateFeed", this.user, "sections", itemsParam, "limit", Integer.valueOf(limit), "topStoryCount", Integer.valueOf(config.TopStoriesRequestCount), "wasAutoRefresh", Boolean.valueOf(!this.wasAutoRefresh));
        if (sectionId != null) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(uri);
            stringBuilder.append("&pageKey=");
            stringBuilder.append(HttpUtil.urlEncode(sectionId));
            uri = stringBuilder.toString();
        }
        // Each bundle entry becomes an extra query parameter. Bundle.getString yields null for
        // missing or non-string values, and those are only logged.
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                String value = bundle.getString(key);
                if (value != null) {
                    uri = uri + Format.format("&%s=%s", key, value);
                } else {
                    Log.main.info("Value is null for flap parameter: %s", key);
                }
            }
        }
        // Cover section remote ids are joined with commas, and the whole list is URL-encoded as a
        // single value.
        if (this.coverSections != null) {
            uri = uri + "&coverSections=" + HttpUtil.urlEncode(Format.joinFormatted(",", this.coverSections, new AbstractFormatVisitor<Section>() {
                public final String format(Section section) {
                    return section.tocSection.remoteid;
                }
            }));
        }
        if (this.inlineAml) {
            uri = uri + "&inlineAML=true";
        }
        // Preferences read with false as default; each one that is set to true appends its flag.
        if (FlipboardManager.instance.prefs.getBoolean("use_legacy_cover_stories", false)) {
            uri = uri + "&forceOldCoverStories=true";
        }
        if (FlipboardManager.instance.prefs.getBoolean("get_all_franchises", false)) {
            uri = uri + "&allFranchises=true";
        }
        if (BundledHomeFeedOnboarding.isFirstLaunch()) {
            uri = uri + "&firstTimeFeedFirst=true";
        }
        // stateRevision stays 0 unless user metadata gives one for a user who already has a uid.
        // uidSet records a uid assigned from the stream. Both pick the follow-up after parsing.
        int stateRevision = 0;
        boolean uidSet = false;
        // loadTime is measured from here, while totalRequestTime is measured from enqueue.
        long updateRequestStartTime = System.currentTimeMillis();
        try {
            // The body lists the held-item tokens as item=a&item=b, deflated and labelled with
            // Content-Encoding deflate.
            Request.Builder request = NetworkManager.instance.newRequestBuilder().url(uri).method("POST", RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8"), JavaUtil.deflate(("item=" + Format.join("&item=", items)).getBytes()))).header("Content-Encoding", "deflate");
            String userAgentString = AndroidUtil.getUserAgent(this.flap.context);
            // When a WebView user agent is available, it is converted and sent as a custom header.
            if (userAgentString != null) {
                request.header("X-Flipboard-User-Agent", FLWebView.toFlipboardUserAgent(userAgentString));
            }
            resp = Flap.executeRequest(request.build(), false);
            switch (resp.code()) {
                case 200:
                    break;
                case 418:
                    if (this.callback != null) {
                        this.callback.onResult(null);
                    } else if (this.wasAutoRefresh) {
                        FlipboardManager.instance.showDownForMaintenance();
                    }
                    notifyFailure(new Flap$ServiceDownForMaintenanceException());
                    break;
                default:
                    notifyFailure(new IOException("Unexpected response from flap: " + resp.message()));
                    return;
            }
            // A cancel during the network call skips parsing, and finishRequest still runs in the
            // outer finally.
            if (this.cancelled) {
                return;
            }
            this.itemIterator = JsonSerializationWrapper.iterateStream(NetworkManager.instance.wrapResponseStream(resp), FeedItem.class);
            try {
                // The loop ends on cancel, on stream end (nextItem returns null), when a governor
                // item throws, or when a resetUser action returns.
                while (!this.cancelled) {
                    final FeedItem feedItem = nextItem();
                    if (feedItem == null) {
                        break;
                    }
                    // Sanitizing comes before any type check, so container sub-items are
                    // normalized as well.
                    sanitizeItem(feedItem);
                    // A governor item aborts the whole update by throwing, with the item attached.
                    if (feedItem.type != null && feedItem.type.equals("governor")) {
                        throw new Flap$GovernorException(feedItem);
                    }
                    // User metadata is consumed here and never reaches a section. A user with a
                    // uid takes the state revision and accounts. A user without one gets the
                    // server's userid as uid, but only when that id is positive. Server
                    // experiments are saved in both cases.
                    if (feedItem.type != null && feedItem.type.equals("userMetadata")) {
                        if (this.user.hasUid()) {
                            if (feedItem.user.stateRevisions != null && feedItem.user.stateRevisions.user != null) {
                                // The revision arrives as a decimal string; for example, "42"
                                // gives 42.
                                stateRevision = Integer.parseInt(feedItem.user.stateRevisions.user);
                            }
                            this.user.setAccounts(feedItem.user.myServices, feedItem.user.myReadLaterServices);
                        } else if (feedItem.user.userid > 0) {
                            this.user.setUid(String.valueOf(feedItem.user.userid));
                            uidSet = true;
                        }
                        Experiments.saveServerExperiments(feedItem.user.experiments);
                        continue;
                    }
                    // Null entries inside albums and groups are removed and counted, and a
                    // container left empty is dropped entirely.
                    if ((feedItem.isAlbum() || feedItem.isGroup()) && feedItem.items != null) {
                        Iterator<FeedItem> subItemIt = feedItem.items.iterator();
                        while (subItemIt.hasNext()) {
                            if (subItemIt.next() == null) {
                                UsageEventV1.recordCount("unwanted.FeedItem_subitem_null");
                                subItemIt.remove();
                            }
                        }
                        if (feedItem.items.size() == 0) {
                            UsageEventV1.recordCount("unwanted.FeedItem_subitem_all_null");
                            continue;
                        }
                    }
                    // Items with neither a type nor an id have nothing to route and are skipped.
                    if (feedItem.type == null && feedItem.id == null) {
                        continue;
                    }
                    // Items are routed by sectionID; an id that is not among the queued sections
                    // is logged and ignored.
                    Flap$SectionInfo sectionInfo = sectionInfoById.get(feedItem.sectionID);
                    if (sectionInfo == null) {
                        Log.main.info("Missing section for id: %s: %s", feedItem.sectionID, feedItem);
                        continue;
                    }
                    Flap$UpdateObserver observer = sectionInfo.observer;
                    // Any type containing meta is control data for the section, not content.
                    if (feedItem.type != null && feedItem.type.contains("meta")) {
                        // The request is finished before the user is reset, and the method returns
                        // without reading further items.
                        if (feedItem.action != null && feedItem.action.equals("resetUser")) {
                            finishRequest();
                            this.flap.manager.resetUser("User reset by flap");
                            return;
                        }
                        // An invite is acted on only if it has both a token and a target magazine.
                        // It is recorded as a usage event and passed to the section's observers.
                        if (feedItem.invite != null && feedItem.invite.inviteToken != null && feedItem.invite.magazineTarget != null) {
                            UsageEvent event = new UsageEvent(UsageEvent$EventAction.receive_contributor_invite, UsageEvent$EventCategory.general);
                            event.set(UsageEvent$CommonEventData.section_id, sectionInfo.section.tocSection.remoteid);
                            event.set(UsageEvent$CommonEventData.magazine_id, feedItem.invite.magazineTarget);
                            event.submit();
                            sectionInfo.section.notifyObservers(Section.Message.ACCEPT_INVITE, feedItem.invite);
                        }
                        // EOS ends this section's data. Observers get the end notice, and
                        // lastUpdated becomes the elapsed time since enqueue. A nonzero value
                        // there keeps notifyFailure from reporting to this section later.
                        if (feedItem.EOS) {
                            // Only a full refresh clears refreshPending; a load-more leaves it as
                            // it is.
                            if (!this.loadingMore) {
                                sectionInfo.section.refreshPending = false;
                            }
                            observer.notifyEndUpdate(feedItem);
                            long now = System.currentTimeMillis();
                            sectionInfo.lastUpdated = now - this.requestTime;
                            long totalRequestTime = System.currentTimeMillis() - this.requestTime;
                            long loadTime = System.currentTimeMillis() - updateRequestStartTime;
                            // Metrics go to load-more first, then to cover stories by its fixed
                            // section id, then to a single section whose info is not enabled.
                            // Other full refreshes record nothing.
                            if (this.loadingMore) {
                                UsageEventV1.recordDuration("section_load_load_more", loadTime);
                                UsageEventV1.recordDuration("section_load_load_more_plus_client_start_delay", totalRequestTime);
                                UsageEventV1.recordDuration("section_load_load_more_server_time", feedItem.time);
                            } else {
                                if (feedItem.sectionID != null && feedItem.sectionID.equals("auth/flipboard/coverstories")) {
                                    UsageEventV1.recordDuration("cover_stories_load_time", loadTime);
                                    UsageEventV1.recordDuration("cover_stories_load_time_plus_client_start_delay", totalRequestTime);
                                    UsageEventV1.recordDuration("cover_stories_load_server_time", feedItem.time);
                                } else if (this.sectionInfos.size() == 1 && !this.sectionInfos.get(0).enabled) {
                                    UsageEventV1.recordDuration("section_load_on_demand_time", loadTime);
                                    UsageEventV1.recordDuration("section_load_on_demand_time_plus_client_start_delay", totalRequestTime);
                                    UsageEventV1.recordDuration("section_load_on_demand_server_time", feedItem.time);
                                }
                            }
                        } else {
                            // Non-EOS meta carries section metadata. Each field that is present
                            // overwrites the user's toc entry, with urls, cover image and items
                            // going into its json. Observers are then told an update begins,
                            // flagged as load-more when the request has a page key.
                            final TocSection tocSection = sectionInfo.section.tocSection;
                            if (tocSection != null && feedItem.section != null) {
                                // update the user's section to match the section meta sent by flap
                                if (feedItem.section.urls != null) {
                                    tocSection.json.put("urls", feedItem.section.urls);
                                }
                                if (feedItem.section.service != null) {
                                    tocSection.service = feedItem.section.service;
                                }
                                if (feedItem.section.title != null) {
                                    tocSection.title = feedItem.section.title;
                                }
                                if (feedItem.section.coverImage != null) {
                                    tocSection.json.put("coverImage", feedItem.section.coverImage);
                                }
                                if (feedItem.section.items != null) {
                                    tocSection.json.put("items", feedItem.section.items);
                                }
                            }
                            observer.notifyBeginUpdate(feedItem, sectionId != null);
                        }
                    } else {
                        // items without a type are abbreviated references to items we already have
                        boolean abbreviated = feedItem.type == null;
                        if (abbreviated) {
                            // The abbreviated entry is replaced by the held copy with the same id;
                            // ids that are not held are logged and skipped.
                            FeedItem origItem = origItemLookup.get(feedItem.id);
                            if (origItem == null) {
                                Log.main.info("missing item for abbrev item: %s", feedItem);
                            } else {
                                observer.notifyUpdate(origItem, abbreviated);
                            }
                        } else {
                            observer.notifyUpdate(feedItem, abbreviated);
                        }
                    }
                }
            } finally {
                // Closes the stream on every exit from the loop, including cancel, return and
                // exceptions.
                if (this.itemIterator != null) {
                    this.itemIterator.close();
                }
            }
            // Runs only after a full read. A reported revision that differs from the local state,
            // or any revision when no local state exists, leads to the call below. Otherwise a uid
            // assigned during this read commits the user state.
            if (stateRevision != 0) {
                User user = this.user;
                if (user.userState == null || stateRevision != user.userState.getRevision()) {
                    user.addObserver((Observer) null);
                }
            } else if (uidSet) {
                this.user.commitStateChange(null);
            }
        } catch (IOException ex) {
            // IO failures are not reported once the request has been cancelled.
            if (!this.cancelled) {
                notifyFailure(ex);
            }
        } finally {
            // Runs on every exit from the try, so sections are released and finishCallback fires
            // even after failures or a return.
            finishRequest();
            if (this.finishCallback != null) {
                this.finishCallback.onResult(null);
            }
        }
    }

    /**
     * Containers (groups or albums with sub-items) recurse into their children. For any other
     * item, plain and stripped excerpt text are computed while excerptText is still set, and
     * article markup is moved into its escaped form. excerptText is then cleared.
     */
    private void sanitizeItem(FeedItem item) {
        if (item.items == null || (!item.isGroup() && !item.isAlbum())) {
            if (item.excerptText != null && item.excerptText.length() == 0) {
                Log.main.info("No text, but excerptText is not null", new Object[0]);
                item.excerptText = null;
            }
            item.getPlainText();
            item.getStrippedExcerptText();
            if (item.articleMarkup != null) {
                item.articleMarkupEscaped = HttpUtil.escape(item.articleMarkup);
                item.articleMarkup = null;
            }
            item.excerptText = null;
            return;
        }
        for (FeedItem subItem : item.items) {
            sanitizeItem(subItem);
        }
    }

    /**
     * Skips any nulls the iterator yields. Returns the first non-null item, or null once the
     * stream is exhausted, which ends the read loop.
     */
    private FeedItem nextItem() {
        FeedItem item = null;
        while (item == null && this.itemIterator.hasNext()) {
            item = this.itemIterator.next();
        }
        return item;
    }

    /**
     * Reports the error only to sections whose lastUpdated is still 0, meaning their end-of-stream
     * item has not arrived.
     */
    private void notifyFailure(Exception ex) {
        for (Flap$SectionInfo sectionInfo : this.sectionInfos) {
            if (sectionInfo.lastUpdated == 0) {
                sectionInfo.observer.notifyException(ex);
            }
        }
    }
}
