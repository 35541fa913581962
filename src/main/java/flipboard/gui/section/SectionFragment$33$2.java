/*
 * Posted task that refreshes the fragment's scrubber after audio becomes inactive.
 */
package flipboard.gui.section;

class SectionFragment$33$2 implements Runnable {
    SectionFragment$33$2(SectionFragment$33 parent) {
        parentObserver = parent;
    }

    final SectionFragment$33 parentObserver;
    public void run() {
        parentObserver.fragment.refreshScrubber();
    }
}
