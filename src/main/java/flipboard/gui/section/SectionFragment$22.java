/*
 * Moves the scrubber and the fragment's current view to the first page. If ads are managed, it
 * then reports that page as visible once rendering has finished.
 */
package flipboard.gui.section;

final class SectionFragment$22 implements Runnable {
    SectionFragment$22(SectionFragment fragment, SectionScrubber scrubber) {
        this.fragment = fragment;
        this.scrubber = scrubber;
    }

    final SectionFragment fragment;
    final SectionScrubber scrubber;

    public void run() {
        scrubber.setPosition(0);
        fragment.setCurrentViewIndex(0);
        if(fragment.adManager == null)
            return;
        // The index is read back after setCurrentViewIndex, so the ad report uses the value the
        // fragment actually holds.
        int currentViewIndex = fragment.currentViewIndex;
        fragment.flipboardManager.postAfterRender("SectionFragment:onLeftScrubberLabelClicked:runOnUIThreadAfterRender:run", new SectionFragment$22$1(this, currentViewIndex));
    }
}
