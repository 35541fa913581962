/*
 * Runs as a flip is about to complete. It syncs the fragment's current index with the flip views,
 * moves the scrubber and shows or hides it, and reports the shown page to the ad manager on a
 * background task.
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.gui.flipping.FlipTransitionViews;

class SectionFragment$15 implements Runnable {
    final SectionFragment fragment;

    SectionFragment$15(SectionFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        FlipTransitionViews flipViews = this.fragment.getFlipTransitionViews();
        // Nothing happens if the flip views are gone.
        if (flipViews != null) {
            this.fragment.setCurrentViewIndex(flipViews.getCurrentViewIndex());
            if (this.fragment.scrubber != null) {
                this.fragment.scrubber.setPosition(this.fragment.currentViewIndex);
                // The scrubber is hidden over ad pages and shown elsewhere.
                if (flipViews.getPageView(this.fragment.currentViewIndex) instanceof SectionAdPage) {
                    this.fragment.scrubber.setVisibility(View.INVISIBLE);
                } else {
                    this.fragment.scrubber.setVisibility(View.VISIBLE);
                }
            }
            if (this.fragment.adManager != null) {
                // The index is copied into a local so the queued task reports the page shown at
                // this moment, not a later one.
                int currentViewIndex = this.fragment.currentViewIndex;
                this.fragment.flipboardManager.runTask("SectionFragment:notify:FLIP_WILL_COMPLETE", new SectionFragment$15$1(this, currentViewIndex));
            }
        }
    }
}
