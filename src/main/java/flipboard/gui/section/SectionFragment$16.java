/*
 * Runnable that calls the fragment's tryNukeOldPages when it runs.
 */
package flipboard.gui.section;

class SectionFragment$16 implements Runnable {
    final SectionFragment fragment;

    SectionFragment$16(SectionFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        this.fragment.tryNukeOldPages();
    }
}
