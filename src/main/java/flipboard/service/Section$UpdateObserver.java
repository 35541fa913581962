/*
 * Receives the callbacks of one feed update for a section and applies them to it.
 * notifyBeginUpdate copies the server's section descriptor into tocSection and creates the item
 * list, and notifyUpdate collects items and routes sidebar items to updateSidebar. notifyEndUpdate
 * then installs the collected list, saves and reports END_UPDATE. This order is needed because
 * notifyUpdate adds to the list created in notifyBeginUpdate. The per-update counters and flags
 * feed getUpdateResult, which notifyException also sends.
 */
package flipboard.service;

import android.util.SparseArray;

import flipboard.io.ItemCache;
import flipboard.io.NetworkManager;
import flipboard.io.UsageEventV1;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.RequestLogEntry;
import flipboard.util.DuplicateOccurrenceLog;
import flipboard.util.JavaUtil;

import java.util.ArrayList;
import java.util.List;

class Section$UpdateObserver implements Flap$UpdateObserver {

    final Section section;

    /**
     * Set by a relogin action in notifyEndUpdate and reported as relogin in the update result.
     */
    private boolean relogin;

    /**
     * Items gathered in this update; notifyEndUpdate hands them to setItems as the section's new
     * items.
     */
    private List<FeedItem> updateItems;

    private boolean changed;

    /**
     * Whether this update loads a further page; the result reports refresh as its negation.
     */
    private boolean isMore;

    /**
     * Counts of abbreviated and full items received; both appear in the debug log and duplicate
     * reports.
     */
    private int abbrevCount;

    private int fullCount;

    /**
     * True while a fresh update has not yet given a TOC item; only items before the first
     * abbreviated one are tried.
     */
    private boolean awaitingFirstItem;

    Section$UpdateObserver(Section section) {
        this.section = section;
    }

    @Override
    public final void notifyBeginUpdate(FeedItem item, boolean isMore) {
        if (DuplicateOccurrenceLog.enabled) {
            section.debugLog.startEntry();
            section.debugLog.append("Section:UpdateObserver.notifyBeginUpdate called\n");
            section.debugLog.append("\tisMore: ").append(isMore).append("\n");
            section.debugLog.appendItems("notifyBeginUpdate", section.items);
        }
        this.isMore = isMore;
        // If the section already has an unread remote ID and the update has none, both IDs are
        // kept. Otherwise a changed remote ID first drops the section from the item cache, and
        // then both IDs are taken from the update.
        if (section.tocSection.unreadRemoteid != null && item.section.unreadRemoteid == null) {
            // keep the current remote IDs
        } else {
            if (!section.tocSection.remoteid.equals(item.section.remoteid)) {
                ItemCache.removeSection(section);
            }
            section.tocSection.remoteid = item.section.remoteid;
            section.tocSection.unreadRemoteid = item.section.unreadRemoteid;
        }
        // Privacy, service and shouldWaitForSidebar are copied even when null or false; the other
        // descriptor fields below only overwrite when the update has a value.
        section.tocSection._private = item.section._private;
        section.tocSection.service = item.section.service;
        if (item.section.title != null) {
            section.tocSection.title = item.section.title;
        }
        if (item.section.image != null) {
            section.tocSection.setImage(item.section.getImage());
        }
        if (item.service != null) {
            section.setService(item.service);
        }
        if (item.section.userid != null) {
            section.tocSection.userid = item.section.userid;
        }
        if (item.section.magazineTarget != null) {
            section.tocSection.magazineTarget = item.section.magazineTarget;
        }
        if (item.section.magazineVisibility != null) {
            section.tocSection.magazineVisibility = item.section.magazineVisibility;
        }
        if (item.section.userid != null) {
            section.tocSection.userid = item.section.userid;
        }
        if (item.section.authorDisplayName != null) {
            section.tocSection.authorDisplayName = item.section.authorDisplayName;
        }
        if (item.section.title != null) {
            section.tocSection.sectionTitle = item.section.title;
        }
        if (item.section.description != null) {
            section.tocSection.description = item.section.description;
        }
        section.tocSection.shouldWaitForSidebar = item.section.shouldWaitForSidebar;
        final List<FeedItem> existingItems = section.items;
        // A further page starts from a copy of the current items so new ones follow them, for
        // example three loaded plus two new gives five. A fresh update, or one with nothing
        // loaded, starts empty and replaces the list.
        updateItems = isMore && existingItems != null ? new ArrayList<>(existingItems) : new ArrayList<>(30);
        // A fresh update may load more again, so the end-of-feed flag from an earlier update is
        // cleared.
        if (!isMore) {
            section.endOfFeed = false;
        }
        awaitingFirstItem = !isMore;

        // Copy changed partner data into the meta data
        if (!JavaUtil.isEqual(section.meta.partnerId, item.section.partnerId) ||
                !JavaUtil.isEqual(section.meta.ecommerceCheckoutURL,
                        item.section.ecommerceCheckoutURL) ||
                !JavaUtil.isEqual(section.meta.campaignTarget,
                        item.section.campaignTarget)) {
            section.meta.partnerId = item.section.partnerId;
            section.meta.ecommerceCheckoutURL = item.section.ecommerceCheckoutURL;
            section.meta.campaignTarget = item.section.campaignTarget;
            // metaChanged marks the meta data modified and schedules its save, so the new partner
            // values persist.
            section.metaChanged();
        }
    }

    @Override
    public final void notifyUpdate(FeedItem item, boolean abbreviated) {
        // Sidebar items update meta.sidebarGroups instead of joining the item list; passing this
        // observer lets the final sidebar item send a held-back END_UPDATE.
        if (item.type.equals("sidebar")) {
            section.updateSidebar(item, this);
        } else {
            if (abbreviated) {
                abbrevCount++;
            } else {
                fullCount++;
            }
            updateItems.add(item);
            // Marks the section dirty so saveChanges writes its items to the item cache.
            section.markDirty(true);
            changed = true;
            // pickTocItemFrom returns true once it has taken a usable item as the TOC item, which
            // ends the search.
            if (awaitingFirstItem && abbrevCount == 0) {
                // look for TOC
                this.awaitingFirstItem = !section.pickTocItemFrom(item, null);
            }
        }
        section.debugLog.startEntry();
        section.debugLog.append(toString() + "\n");
        section.debugLog.append("\tisMore: ").append(isMore).append("\n");
        section.debugLog.append("\t" + item.id).append("\n");
    }

    @Override
    public final void notifyEndUpdate(FeedItem meta) {
        section.debugLog.startEntry();
        section.debugLog.append("Section:UpdateObserver.notifyEndUpdate() called\n");
        // An action replaces the normal end of update: the collected items are not installed and
        // nothing is saved here.
        if (meta.action != null) {
            if (meta.action.equals("relogin")) {
                section.debugLog.append("notifyEndUpdate - relogin\n");
                relogin = true;
                if (updateItems != null) {
                    section.debugLog.append("notifyEndUpdate - clear updateItems\n");
                    updateItems.clear();
                }
                // reset only clears items, TOC item and sidebar when inProgress is not set;
                // reloginRequested then keeps isEmpty false without a TOC item.
                section.reset();
                section.notifyObservers(Section.Message.RELOGIN, meta.service);
                this.section.reloginRequested = true;
            } else if (meta.action.equals("refresh")) {
                section.debugLog.append("notifyEndUpdate - refresh\n");
                // actionRefresh makes fetchMore refuse until beginUpdate clears it at the next
                // update.
                section.actionRefresh = true;
            }
        } else {
            section.debugLog.append("notifyEndUpdate - parameter meta is null - creating smeta from Section.meta\n");
            Section$Meta sectionMeta = section.meta;
            if (meta.noItemsText != null) {
                sectionMeta.noItemsText = meta.noItemsText;
                section.metaChanged();
            }

            section.debugLog.append("section ").append(section.getDisplayTitle()).append(" :completed, ").append(abbrevCount).append(" abbrev,").append(fullCount).append(" full\n");
            // In developer mode, compares old and new lists position by position up to the shorter
            // length, logging each differing index and both lists when any differ.
            if (FlipboardManager.instance.developerMode && section.items != null && updateItems != null) {
                boolean mismatchFound = false;
                for (int i = 0; i < section.items.size() && i < updateItems.size(); i++) {
                    FeedItem updateItemToCompare = updateItems.get(i);
                    FeedItem existingItem = section.items.get(i);
                    if (!updateItemToCompare.equals(existingItem)) {
                        section.debugLog.startEntry();
                        section.debugLog.append("Mismatch in items with UpdateObserver.updateItems in notifyEndUpdate at index " + i + "\n");
                        mismatchFound = true;
                    }
                }
                if (mismatchFound) {
                    section.debugLog.appendItems("updateItems", updateItems);
                    section.debugLog.append("\n\n");
                    section.debugLog.appendItems("existing items", section.items);
                } else {
                    section.debugLog.startEntry();
                    section.debugLog.append("NO Mismatch found in items with UpdateObserver.updateItems in notifyEndUpdate\n");
                }
            }
            // Replaced items stay findable through extraItems. setItems stores the items again
            // too, so this call is redundant but harmless.
            section.addPendingItems(section.items);
            // setItems moves the previous items into extraItems, so findItemById still finds them,
            // and stores a copy of updateItems.
            section.setItems(updateItems);

            if (FlipboardManager.instance.developerMode || UsageEventV1.shouldSample()) {
                if (updateItems != null) {
                    SparseArray<FeedItem> duplicates = findDuplicates(updateItems);

                    if (duplicates != null) {

                        if (FlipboardManager.instance.developerMode) {
                            final Exception exception = new Exception(
                                    "sid: " + section.tocSection.remoteid +
                                            ", Number of duplicates: " + duplicates.size() +
                                            ", wasMore: " + isMore +
                                            ", total items size: " + updateItems.size() +
                                            ", abbrevCount: " + abbrevCount +
                                            ", fullCount: " + fullCount);
                            final Exception ex = new IllegalStateException("Duplicate items in model after updateFeed", exception);
                            ex.fillInStackTrace();
                            // Searches a copy of the request log from its newest end for the last
                            // updateFeed request; requestLogEntry stays null when none matches.
                            final List<RequestLogEntry> requestLogEntries = new ArrayList<>(NetworkManager.instance.apiRequestLog);
                            int index = requestLogEntries.size() - 1;
                            boolean requestFound = false;
                            RequestLogEntry requestLogEntry = null;
                            // find the latest updateFeed request
                            while (index >= 0 && !requestFound) {
                                RequestLogEntry candidate = requestLogEntries.get(index);
                                if (candidate.url.contains("updateFeed")) {
                                    requestLogEntry = candidate;
                                    requestFound = true;
                                }
                                index--;
                            }
                            // The crash report is posted to run 500 ms later.
                            FlipboardManager.instance.postDelayed(500, new Section$UpdateObserver$2(this, ex, duplicates, requestLogEntry));
                        } else {
                            UsageEventV1.recordCount("unwanted.Section_duplicate_items_detected");
                        }
                    }
                }
            }
            section.updateSameAuthor();
            if (meta.strategy != null) {
                section.strategy = meta.strategy;
            }

            // neverLoadMore makes isFinished true, which getUpdateResult reports as EOF.
            if (meta.neverLoadMore) {
                section.endOfFeed = true;
                section.debugLog.startEntry();
                section.debugLog.append("notifyEndUpdate: EOF = true\n");
            }
            // Persists the meta data if modified and the items if marked dirty.
            section.saveChanges();

            if (!isMore && section.isCoverStories() && section.hasItems()) {
                // Cover stories loads its next page right after a fresh update
                FlipboardManager.instance.postDelayed(100, new Section$UpdateObserver$3(this));
            }
        }
        // END_UPDATE goes out now unless the section waits for a sidebar that has not finished. In
        // that case endUpdatePending lets updateSidebar send it when the sidebar EOS item arrives.
        // The action paths also end here.
        if (section.sidebarComplete || !section.tocSection.shouldWaitForSidebar) {
            section.notifyObservers(Section.Message.END_UPDATE, getUpdateResult());
        } else {
            section.endUpdatePending = true;
        }
    }

    /**
     * Builds the summary sent with END_UPDATE: changes, refresh (not isMore), EOF from isFinished,
     * relogin and the current strategy.
     */
    public final FLObject getUpdateResult() {
        FLObject result = new FLObject();
        result.put("changes", changed || fullCount > 0);
        result.put("refresh", !isMore);
        result.put("EOF", section.isFinished());
        result.put("relogin", relogin);
        result.put("strategy", section.strategy);
        return result;
    }

    @Override
    public final void notifyException(Exception e) {
        Section.log.warning("exception in section %s: %E", section.tocSection.remoteid, e);
        section.notifyObservers(Section.Message.EXCEPTION, e);
        section.notifyObservers(Section.Message.END_UPDATE, getUpdateResult());
    }

    /**
     * Compares every pair with equals and maps list indexes to items, or returns null when none
     * match. SparseArray.append acts as put for a repeated key, so each index appears once. For A,
     * B, A, A the pairs 0-2, 0-3 and 2-3 give keys 0, 2 and 3, size 3.
     */
    private static SparseArray<FeedItem> findDuplicates(List<FeedItem> items) {
        SparseArray<FeedItem> duplicateItems = null;
        final int lastIndex = items.size();
        for (int i = 0; i < lastIndex; i++) {
            FeedItem earlier = items.get(i);
            for (int j = i + 1; j < lastIndex; j++) {
                FeedItem later = items.get(j);
                if (earlier.equals(later)) {
                    if (duplicateItems == null) {
                        duplicateItems = new SparseArray<>();
                    }
                    duplicateItems.append(i, earlier);
                    duplicateItems.append(j, later);
                }
            }
        }
        return duplicateItems;
    }
}
