/*
 * Posted task that tells the ad manager the page at the given position is visible, and does
 * nothing if the fragment has no ad manager.
 */
package flipboard.gui.section;

final class SectionFragment$21 implements Runnable {
    SectionFragment$21(SectionFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    final SectionFragment fragment;
    final int position;

    public void run() {
        if(fragment.adManager != null)
            fragment.adManager.onPageVisible(position);
    }
}
