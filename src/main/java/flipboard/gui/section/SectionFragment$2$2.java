/*
 * UI-thread step that dismisses the fragment's fetch progress indicator when run.
 */
package flipboard.gui.section;

class SectionFragment$2$2 implements Runnable {
    final SectionFragment$2 parent;

    SectionFragment$2$2(SectionFragment$2 parent) {
        this.parent = parent;
    }

    public void run() {
        this.parent.fragment.dismissFetchProgress();
    }
}
