/*
 * Refreshes sidebar state after new sidebar data arrives. It first tells the page inside every
 * flippable view that the sidebar changed. It then rebuilds the fragment's sidebarGroups list from
 * the section metadata, skipping any group that an entry in groups already shows on the same page.
 * It returns early when the fragment has no flip views yet, so the list is left as it was.
 */
package flipboard.gui.section;

import flipboard.gui.flipping.FlipTransitionViews;
import flipboard.gui.flipping.FlippingContainer;
import flipboard.model.SidebarGroup;

final class SectionFragment$2$4 implements Runnable {
    SectionFragment$2$4(SectionFragment$2 parent) {
        parentObserver = parent;
    }

    final SectionFragment$2 parentObserver;

    public void run() {
        FlipTransitionViews flipViews;
        flipViews = parentObserver.fragment.getFlipTransitionViews();
        if(flipViews == null)
            return;

        for(FlippingContainer flippableView: flipViews.getFlippableViews()) {
            ((SectionPage) flippableView.getChild()).onSidebarChanged();
        }

        // keep only the sidebar groups that no existing group already shows
        parentObserver.fragment.sidebarGroups.clear();
        for(SidebarGroup group: parentObserver.fragment.section.meta.sidebarGroups) {
            boolean found = false;
            // The loop stops at the first match, and entries without a sidebarGroup are skipped;
            // for example, metadata groups A and B with B already shown leave only A in the list.
            for(int i = 0; i < parentObserver.fragment.groups.size() && !found; i++) {
                Group shownGroup = parentObserver.fragment.groups.get(i);
                if(shownGroup.sidebarGroup == null)
                    continue;
                if(shownGroup.sidebarGroup.samePage(group))
                    found = true;
            }
            if(!found)
                parentObserver.fragment.sidebarGroups.add(group);
        }
        parentObserver.fragment.hasDuplicateSidebarGroup(parentObserver.fragment.sidebarGroups, "pageboxGrid");
    }
}
