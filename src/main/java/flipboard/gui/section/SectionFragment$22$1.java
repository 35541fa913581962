/*
 * Runs after render to report the captured view index as visible to the ad manager; the parent
 * task checked that the manager was set before posting this.
 */
package flipboard.gui.section;

class SectionFragment$22$1 implements Runnable {
    SectionFragment$22$1(SectionFragment$22 parentTask, int position) {
        this.parentTask = parentTask;
        this.position = position;
    }

    final SectionFragment$22 parentTask;
    final int position;

    public void run() {
        parentTask.fragment.adManager.onPageVisible(position);
    }
}
