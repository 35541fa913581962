/*
 * Follow-up work after a flip completes, run in order. It ends the first-load state, loads more
 * pages near the end, records ad impressions and posts ad-page insertion, and queues marking the
 * page just left as read on a background task.
 */
package flipboard.gui.section;

import android.view.ViewGroup;

import flipboard.abtest.testcase.BundledHomeFeedOnboarding;
import flipboard.gui.flipping.FlipTransitionBase$Direction;
import flipboard.service.FlipboardManager;

import java.util.ArrayList;

class SectionFragment$14 implements Runnable {
    final SectionFragment fragment;
    final int flipCount;
    final int pageIndex;
    final FlipTransitionBase$Direction direction;

    SectionFragment$14(SectionFragment fragment, int flipCount, int pageIndex, FlipTransitionBase$Direction direction) {
        this.fragment = fragment;
        this.flipCount = flipCount;
        this.pageIndex = pageIndex;
        this.direction = direction;
    }

    public void run() {
        // The first time the index passes the first page during first load, the onboarding is
        // marked seen and first load ends, so this happens once.
        if (this.fragment.isFirstLoad && this.fragment.currentViewIndex > 0) {
            BundledHomeFeedOnboarding.markSeen();
            this.fragment.isFirstLoad = false;
        }
        // More pages load once the current index is within five of the end. For example, with 20
        // groups, an index of 15 or more triggers it.
        if ((ViewGroup) this.fragment.getView() != null && this.fragment.getFlipTransitionViews().getCurrentViewIndex() >= this.fragment.groups.size() - 5) {
            this.fragment.addPages(false, true);
        }
        if (this.fragment.adManager != null) {
            // Impressions are recorded only when flipCount is at most one.
            if (this.flipCount <= 1) {
                this.fragment.recordImpressions(this.pageIndex);
            }
            this.fragment.flipboardManager.runOnUiThread(new SectionFragment$14$1(this));
        }
        if (this.fragment.markLastPageRead) {
            int currentIndex = this.fragment.currentViewIndex;
            // the page that was left is one step against the flip direction
            int readIndex = (this.direction == FlipTransitionBase$Direction.NEXT ? -1 : 1) + currentIndex;
            // The groups are copied so the background task reads a fixed list while the UI-thread
            // list keeps changing.
            ArrayList itemsCopy = new ArrayList(this.fragment.groups);
            FlipboardManager.instance.runTask("SectionFragment:notify:doMarkAsReadOnFlip", new SectionFragment$14$2(this, readIndex, itemsCopy));
        }
    }
}
