/*
 * Background task that marks the page at pageIndex as read, using a snapshot of the group list
 * taken when the task was queued.
 */
package flipboard.gui.section;

import java.util.List;

class SectionFragment$14$2 implements Runnable {
    final SectionFragment$14 task;
    final int pageIndex;
    final List groups;

    SectionFragment$14$2(SectionFragment$14 task, int pageIndex, List groups) {
        this.task = task;
        this.pageIndex = pageIndex;
        this.groups = groups;
    }

    public void run() {
        this.task.fragment.markPageRead(this.pageIndex, this.groups);
    }
}
