/*
 * Posted task that reports the given position as visible to the fragment's ad manager; it assumes
 * adManager is set when it runs.
 */
package flipboard.gui.section;

final class SectionFragment$26 implements Runnable {
    SectionFragment$26(SectionFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    final SectionFragment fragment;
    final int position;
    public void run() {
        fragment.adManager.onPageVisible(position);
    }
}
