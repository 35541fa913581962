/*
 * Moves the scrubber and the fragment's current view to the given position. If ads are managed, it
 * defers the visibility report for that page until rendering is done.
 */
package flipboard.gui.section;

final class SectionFragment$23 implements Runnable {
    SectionFragment$23(SectionFragment fragment, SectionScrubber scrubber, int position) {
        this.fragment = fragment;
        this.scrubber = scrubber;
        this.position = position;
    }

    final SectionFragment fragment;
    final SectionScrubber scrubber;
    final int position;

    public void run() {
        scrubber.setPosition(position);
        fragment.setCurrentViewIndex(position);
        if(fragment.adManager == null)
            return;
        // The stored index is passed on rather than the requested position, so the report follows
        // whatever index the fragment holds after setCurrentViewIndex.
        int currentViewIndex = fragment.currentViewIndex;
        fragment.flipboardManager.postAfterRender("SectionFragment:onRightScrubberLabelClicked:runOnUIThreadAfterRender:run", new SectionFragment$23$1(this, currentViewIndex));
    }
}
