/*
 * Runs after render to report the captured view index as visible to the ad manager; the parent
 * task checked that the manager was set before posting this.
 */
package flipboard.gui.section;

class SectionFragment$23$1 implements Runnable {
    SectionFragment$23$1(SectionFragment$23 parentTask, int position) {
        this.parentTask = parentTask;
        this.position = position;
    }

    final SectionFragment$23 parentTask;
    final int position;

    public void run() {
        parentTask.fragment.adManager.onPageVisible(position);
    }
}
