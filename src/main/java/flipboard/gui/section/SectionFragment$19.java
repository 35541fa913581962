/*
 * Background half of page adding. From a copy of the section's items, it builds new groups with
 * their pages, then posts them to SectionFragment$19$1 for insertion on the UI thread. When no
 * groups precede, a cover page goes first, built from the section's cover item or else the
 * fragment's cover group. Plain items go through createGroup, which takes items from the copy, and
 * group-type items are split by splitFranchiseGroups into several groups. Each new group is also
 * appended to precedingGroups, which later grouping calls receive. Without an activity, it logs
 * and clears the adding flag.
 */
package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

class SectionFragment$19 implements Runnable {
    final SectionFragment fragment;
    final int pageCount;
    final ArrayList itemsCopy;
    final List precedingGroups;
    final boolean forceAdd;
    final ArrayList reservedItems;
    final boolean flipToCurrent;
    final boolean scrollToStart;
    final List ungroupedItems;

    SectionFragment$19(SectionFragment fragment, ArrayList itemsCopy, List precedingGroups, boolean forceAdd, ArrayList reservedItems, boolean flipToCurrent, boolean scrollToStart, List ungroupedItems) {
        this.fragment = fragment;
        // Each call builds a batch of five pages, unless forceAdd lifts the limit.
        this.pageCount = 5;
        this.itemsCopy = itemsCopy;
        this.precedingGroups = precedingGroups;
        this.forceAdd = forceAdd;
        this.reservedItems = reservedItems;
        this.flipToCurrent = flipToCurrent;
        this.scrollToStart = scrollToStart;
        this.ungroupedItems = ungroupedItems;
    }

    public void run() {
        SectionPage page = null;
        FlipboardActivity activity = (FlipboardActivity) this.fragment.getActivity();
        if (activity != null) {
            List<Group> groupsAdded = new ArrayList(this.pageCount);
            LinkedList<SectionPage> pages = new LinkedList();
            // Top stories are deduped in the copy before any grouping.
            this.fragment.dedupeTopStories(this.itemsCopy);
            if (this.precedingGroups.isEmpty()) {
                this.fragment.section.debugLog.newEntry();
                this.fragment.section.debugLog.append("SectionFragment.addPages precedingGroups is empty\n");
                Group group;
                if (this.fragment.section.hasCoverItem()) {
                    this.fragment.section.debugLog.append("SectionFragment.addPages section.hasCover() is true\n");
                    // The cover item is stored on the fragment and removed from the copy, so it is
                    // not grouped a second time.
                    this.fragment.sectionCoverItem = this.fragment.section.coverItem;
                    group = new Group(this.fragment.section, SectionFragment.getBackupTemplate(), this.fragment.sectionCoverItem, true);
                    this.itemsCopy.remove(this.fragment.sectionCoverItem);
                    page = this.fragment.getPageForGroup(this.fragment.getActivity(), group);
                    if (this.fragment.section.hasDarkCover()) {
                        page.setDarkCover();
                    }
                    page.setSection(this.fragment.section);
                } else if (this.fragment.coverGroup != null) {
                    group = this.fragment.coverGroup;
                    page = this.fragment.getPageForGroup(activity, group);
                } else {
                    group = null;
                }
                // With neither cover source, page stays null and no cover is added.
                if (page != null) {
                    groupsAdded.add(group);
                    this.precedingGroups.add(group);
                    pages.add(page);
                }
            }
            // forceAdd keeps the loop going past pageCount, so it ends only on an empty copy or a
            // null group.
            for (int i = 0; i < this.pageCount || this.forceAdd; i++) {
                if (this.itemsCopy.isEmpty()) {
                    this.fragment.section.debugLog.append("SectionFragment.addPages itemsCopy is empty\n");
                    break;
                } else if (this.itemsCopy.get(0) == null || !((FeedItem) this.itemsCopy.get(0)).isGroup()) {
                    // The last argument is true when the section is at EOF or more than 25 items
                    // remain. For example, 10 items left before EOF pass false.
                    Group group = this.fragment.createGroup(this.itemsCopy, this.precedingGroups, this.reservedItems, this.fragment.getViewWidth(), this.fragment.getViewHeight(), this.fragment.section.isEOF() || this.itemsCopy.size() > 25);
                    // A null group ends the batch and leaves the remaining items in the copy.
                    if (group == null) {
                        break;
                    }
                    this.fragment.section.debugLog.append("SectionFragment.addPages itemsCopy.get(0) != null && itemsCopy.get(0).isGroup() == false \n");
                    this.fragment.section.debugLog.append("SectionFragment.addPages group created \n");
                    groupsAdded.add(group);
                    this.precedingGroups.add(group);
                    pages.add(this.fragment.getPageForGroup(activity, group));
                } else {
                    this.fragment.section.debugLog.append("SectionFragment.addPages itemsCopy.get(0) != null && itemsCopy.get(0).isGroup() == true \n");
                    List<Group> moreGroups = this.fragment.splitFranchiseGroups((FeedItem) this.itemsCopy.get(0), this.precedingGroups);
                    if (!(moreGroups == null || moreGroups.isEmpty())) {
                        this.precedingGroups.addAll(moreGroups);
                        groupsAdded.addAll(moreGroups);
                        for (Group group : moreGroups) {
                            pages.add(this.fragment.getPageForGroup(activity, group));
                        }
                        // Every group from a split counts toward the batch, on top of the loop's
                        // own step. For example, three groups made at i = 1 make the next i equal
                        // to 5.
                        i += moreGroups.size();
                    }
                    // The group item is removed even when the split made no groups, so the loop
                    // cannot stall on it.
                    this.itemsCopy.remove(0);
                }
            }
            // groupsAdded and pages are built in step, one page per group, and the UI step relies
            // on this when it pairs them.
            FlipboardManager.instance.runOnUiThread(new SectionFragment$19$1(this, groupsAdded, pages));
            return;
        }
        this.fragment.section.debugLog.newEntry();
        this.fragment.section.debugLog.append("Activity is null when creating pages");
        // The flag is cleared here because no UI step will run to clear it.
        this.fragment.addingPages.set(false);
    }
}
