/*
 * UI-thread half of page adding. It takes the groups and pages built in the background by
 * SectionFragment$19 and inserts them into the flip views and the fragment's group list, then
 * updates the scrubber. It then clears the adding flag and runs the follow-ups: resetting to the
 * first page, hint toasts, ad insertion, fetching more, and an end-of-section refresh page. Groups
 * and pages stay paired, because each group consumes the head of the page list. While a flip runs,
 * it adds at most one page per pass and reposts itself every 200 ms until flipping stops.
 */
package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.flipping.FlipTransitionViews;
import flipboard.gui.flipping.FlippingContainer;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.usage.UsageEvent;
import flipboard.usage.UsageEvent$CommonEventData;
import flipboard.usage.UsageEvent$EventAction;
import flipboard.usage.UsageEvent$EventCategory;
import flipboard.util.Log;

import java.util.LinkedList;
import java.util.List;

class SectionFragment$19$1 implements Runnable {
    final SectionFragment$19 task;
    final List groupsAdded;
    final LinkedList pages;

    SectionFragment$19$1(SectionFragment$19 task, List groupsAdded, LinkedList pages) {
        this.task = task;
        this.groupsAdded = groupsAdded;
        this.pages = pages;
    }

    public void run() {
        // Forced adds go at the front, and others go after the existing groups. For example, with
        // 12 groups the first new page lands at index 12.
        int addIndex = this.task.forceAdd ? 0 : this.task.fragment.groups.size();
        // When a page of the synthetic profile type exists, forced adds start at index 1 instead
        // of 0.
        if (this.task.fragment.hasPageOfType("synthetic-client-profile-page") && this.task.forceAdd) {
            addIndex = 1;
        }
        FlipTransitionViews flipViews = this.task.fragment.getFlipTransitionViews();
        if (flipViews != null) {
            if (!this.groupsAdded.isEmpty()) {
                if (flipViews.getRunningFlips() > 0) {
                    // while flipping, add one page only when on the last page and retry later
                    if (flipViews.getCurrentViewIndex() == flipViews.getNumberOfPages() - 1) {
                        // The page and its group are taken from the heads of both lists together,
                        // so they stay paired across retries.
                        addPage(flipViews, addIndex, (SectionPage) this.pages.removeFirst());
                        Group g = (Group) this.groupsAdded.remove(0);
                        this.task.fragment.insertGroup(addIndex, g);
                        removeGroupItems(g);
                        this.task.fragment.setScrubberPageCount(this.task.fragment.groups.size());
                        if (this.task.forceAdd) {
                            // A forced add goes in front of the current page, so the index moves
                            // up by one to stay on the same page.
                            this.task.fragment.currentViewIndex++;
                            this.task.fragment.setScrubberPosition(this.task.fragment.currentViewIndex);
                        }
                        for (FlippingContainer container : flipViews.getFlippableViews()) {
                            container.updateState();
                        }
                        flipViews.refreshPages(200);
                    }
                    // Reposting this same runnable keeps the remaining groups and pages, so each
                    // retry continues where the last one stopped. It returns before the adding
                    // flag is cleared, so adding stays marked as in progress.
                    FlipboardManager.instance.postDelayed(200L, this);
                    return;
                }
                // The loading page is removed before the real pages go in.
                this.task.fragment.removeLoadingPage();
                // Each pass inserts at addIndex and then increments it, so groups keep their
                // order. For example, three groups forced in at 0 land at 0, 1 and 2.
                for (Group group : (List<Group>) this.groupsAdded) {
                    addPage(flipViews, addIndex, (SectionPage) this.pages.removeFirst());
                    this.task.fragment.insertGroup(addIndex, group);
                    removeGroupItems(group);
                    addIndex++;
                }
                this.task.fragment.setScrubberPageCount(this.task.fragment.groups.size());
                // addIndex now marks the end of the insertion. For example, three groups forced in
                // at 0 give addIndex 3. With a restored index of 5 the index becomes 8, and with a
                // restored index of 2 it stays at 2.
                if (this.task.forceAdd && (!this.task.fragment.section.hasRestoredPosition() || addIndex <= this.task.fragment.currentViewIndex)) {
                    this.task.fragment.currentViewIndex += this.groupsAdded.size();
                    this.task.fragment.setScrubberPosition(this.task.fragment.currentViewIndex);
                }
                for (FlippingContainer container : flipViews.getFlippableViews()) {
                    container.updateState();
                }
                flipViews.refreshPages(0);
            }
            // getAndSet clears the in-progress flag. This runs even when no groups were added, so
            // an empty batch still ends the adding.
            if (!this.task.fragment.addingPages.getAndSet(false)) {
                Log.main.warning("Oops: just done updating, but according to the boolean we weren't updating at all.", new Object[0]);
            }
            this.task.fragment.checkPageCount("adding pages");
            // flipToCurrent resets to the first page. It uses flipToStart when scrollToStart is
            // set, and otherwise sets index 0 directly.
            if (this.task.flipToCurrent) {
                if (this.task.scrollToStart) {
                    flipViews.flipToStart();
                } else {
                    flipViews.setCurrentViewIndex(0);
                }
                this.task.fragment.setCurrentViewIndex(0);
            }
            if (this.task.fragment.hintType == SectionFragment$FLipHintType.flipToast || this.task.fragment.hintType == SectionFragment$FLipHintType.flipOrTapToast) {
                UsageEvent usage = new UsageEvent(UsageEvent$EventAction.hint, UsageEvent$EventCategory.general);
                switch (this.task.fragment.hintType) {
                    case flipToast:
                        ((FlipboardActivity) this.task.fragment.getActivity()).getToaster().show(0, this.task.fragment.getString(R.string.flip_hint_toast));
                        usage.set(UsageEvent$CommonEventData.type, "flipHintToast");
                        break;
                    case flipOrTapToast:
                        ((FlipboardActivity) this.task.fragment.getActivity()).getToaster().show(0, this.task.fragment.getString(R.string.flip_or_tap_hint_toast));
                        usage.set(UsageEvent$CommonEventData.type, "flipOrTapHintToast");
                        break;
                }
                usage.submit();
            }
            // The hint type is reset on every pass that reaches this point, so a hint toast shows
            // at most once.
            this.task.fragment.hintType = SectionFragment$FLipHintType.none;
            this.task.fragment.tryCreateAndInsertAdPage(this.task.fragment.adManager);
            this.task.fragment.fetchMoreIfNeeded();
            this.task.fragment.section.debugLog.append("* SectionFragment.addPages ungroupedItems size" + this.task.fragment.ungroupedItems.size() + ", prependingItems.size " + this.task.fragment.pendingItems.size() + ", groupedItems.size " + this.task.fragment.groups.size() + " precedingGroups.size " + this.task.precedingGroups.size() + "\n");
            // A refresh page is added at the end when the section requests a refresh. It is also
            // added when content must scroll to start, the section is at EOF, and no ungrouped
            // items remain.
            if (this.task.fragment.section.actionRefresh || (this.task.fragment.needsScrollToStart && this.task.fragment.section.isEOF() && this.task.fragment.ungroupedItems.isEmpty())) {
                this.task.fragment.section.debugLog.append("* SectionFragment.addPages endPage = true, actionRefresh " + this.task.fragment.section.actionRefresh + ", hasNewContentAtStart " + this.task.fragment.needsScrollToStart + ", section.isEOF() " + this.task.fragment.section.isEOF() + ", ungroupedItems.isEmpty() " + this.task.fragment.ungroupedItems.isEmpty() + "\n");
                // The refresh page is skipped during first load, or when the flip views, their
                // container list or the last container's child is missing.
                if (!(this.task.fragment.flipViews == null || this.task.fragment.flipViews.getFlippableViews() == null || this.task.fragment.flipViews.getFlippableViews().get(this.task.fragment.flipViews.getFlippableViews().size() - 1).getChild() == null || this.task.fragment.isFirstLoad)) {
                    this.task.fragment.removeLoadingPage();
                    FeedItem feedItem = new FeedItem();
                    feedItem.type = "synthetic-action-refresh";
                    feedItem.id = "synthetic-action-refresh";
                    // The synthetic item gets a group of its own, added to groups so that the
                    // group count still matches the pages.
                    Group group = new Group(this.task.fragment.section, SectionFragment.getBackupTemplate(), feedItem, false);
                    this.task.fragment.addGroup(group);
                    SectionPage page = this.task.fragment.createRefreshPage(this.task.fragment.flipViews.getContext(), group);
                    page.setup();
                    page.setScrubber(this.task.fragment.scrubber);
                    this.task.fragment.flipViews.addPage(-1, page);
                }
            } else {
                this.task.fragment.section.debugLog.append("* SectionFragment.addPages endPage = false, actionRefresh " + this.task.fragment.section.actionRefresh + ", hasNewContentAtStart " + this.task.fragment.needsScrollToStart + ", section.isEOF() " + this.task.fragment.section.isEOF() + ", ungroupedItems.isEmpty() " + this.task.fragment.ungroupedItems.isEmpty() + "\n");
            }
            // With no groups, the loading page switches to its no-content state, except for a
            // profile feed with no logged-in user, where it is left unchanged.
            if (this.task.fragment.groups.isEmpty() && this.task.fragment.loadingPage != null) {
                if ("profile".equals(this.task.fragment.section.tocSection.feedType)) {
                    if (!FlipboardManager.isLoggedIn()) {
                        return;
                    }
                }
                this.task.fragment.loadingPage.setNoContent();
                this.task.fragment.section.debugLog.append("SectionFragment.addPages runOnUIThread() loadingPage.setNoContent() was called\n");
                return;
            }
            return;
        }
        // Reached only when the flip views are gone. The built pages are dropped, and the flag is
        // cleared without any follow-ups.
        this.task.fragment.section.debugLog.newEntry();
        this.task.fragment.section.debugLog.append("Flipper was null when trying to add newly created pages");
        this.task.fragment.addingPages.set(false);
    }

    /**
     * Removes from the task's ungroupedItems the items this group now shows. For a franchise group
     * with an item, only that item is removed. Otherwise each item is removed, except list items,
     * whose referredByItems are removed instead. The group's sidebar group also leaves
     * sidebarGroups.
     */
    private void removeGroupItems(Group group) {
        FlipboardManager.checkThread("SectionFragment:removeItemsForGroup");
        if (group.franchiseMeta == null || group.franchiseMeta.item == null) {
            for (FeedItem item : group.items) {
                if ("list".equals(item.type)) {
                    this.task.ungroupedItems.removeAll(item.referredByItems);
                } else {
                    this.task.ungroupedItems.remove(item);
                }
            }
        } else {
            this.task.ungroupedItems.remove(group.franchiseMeta.item);
        }
        if (group.sidebarGroup != null) {
            this.task.fragment.sidebarGroups.remove(group.sidebarGroup);
        }
    }

    /**
     * Shared page setup for both insert paths. The first-page style applies only at index 0 and
     * only when the section uses it. Then the scrubber, third-party flag, setup and finishSetup
     * are applied in that order before the page is added.
     */
    private void addPage(FlipTransitionViews flipViews, int index, SectionPage page) {
        if (this.task.fragment.section.usesFirstPageStyle() && index == 0) {
            page.applyFirstPageStyle();
        }
        page.setScrubber(this.task.fragment.scrubber);
        page.setIsOpenedFromThirdParty(this.task.fragment.openedFromThirdParty);
        page.setup();
        page.finishSetup();
        flipViews.addPage(index, page);
    }
}
