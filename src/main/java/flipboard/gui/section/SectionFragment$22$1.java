package flipboard.gui.section;

class SectionFragment$22$1 implements Runnable {
    /**
     * Reports the page index captured before rendering.
     */
    SectionFragment$22$1(SectionFragment$22 parentTask, int i) {
        this.parentTask = parentTask;
        position = i;
    }

    final SectionFragment$22 parentTask;
    final int position;

    public void run() {
        parentTask.fragment.adManager.onPageVisible(position);
    }
}
