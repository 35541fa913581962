/*
 * UI-thread step that asks the fragment to try building and inserting an ad page from its main ad
 * manager.
 */
package flipboard.gui.section;

class SectionFragment$14$1 implements Runnable {
    final SectionFragment$14 task;

    SectionFragment$14$1(SectionFragment$14 task) {
        this.task = task;
    }

    public void run() {
        this.task.fragment.tryCreateAndInsertAdPage(this.task.fragment.adManager);
    }
}
