/*
 * Background task that tells the ad manager which page index is shown, using the index captured
 * when the task was queued.
 */
package flipboard.gui.section;

class SectionFragment$15$1 implements Runnable {
    final SectionFragment$15 task;
    final int pageIndex;

    SectionFragment$15$1(SectionFragment$15 task, int pageIndex) {
        this.task = task;
        this.pageIndex = pageIndex;
    }

    public void run() {
        this.task.fragment.adManager.onPageShown(this.pageIndex);
    }
}
