/*
 * Background task that marks the page at pageIndex as read, using the snapshot of the groups taken
 * by the idle check.
 */
package flipboard.gui.section;

import java.util.List;

class SectionFragment$17$1 implements Runnable {
    final SectionFragment$17 task;
    final int pageIndex;
    final List groups;

    SectionFragment$17$1(SectionFragment$17 task, int pageIndex, List groups) {
        this.task = task;
        this.pageIndex = pageIndex;
        this.groups = groups;
    }

    public void run() {
        this.task.fragment.markPageRead(this.pageIndex, this.groups);
    }
}
