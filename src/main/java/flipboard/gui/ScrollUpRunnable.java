/*
 * Upward mirror of the down step: holds the image at its highest top and scrolls 30 pixels up per
 * run until the list can't scroll up.
 */
package flipboard.gui;

class ScrollUpRunnable implements Runnable {
    final ScrollUpTask task;

    ScrollUpRunnable(ScrollUpTask scrollUpTask) {
        task = scrollUpTask;
    }

    public void run() {
        if (task.view.dragView != null) {
            task.view.moveDragView(task.view.getMinTopY() + task.view.touchOffsetY);
            if (!task.view.canScrollUp()) {
                task.view.cancelScroll();
            }
            else {
                task.view.smoothScrollBy(-30, 20);
            }
        }
    }
}
