/*
 * Does one auto-scroll step for a drag near the bottom: holds the floating image at its lowest
 * top, then scrolls 30 pixels over 20 ms, or cancels the task once the list can't scroll down.
 */
package flipboard.gui;

class ScrollDownRunnable implements Runnable {
    final ScrollDownTask task;

    ScrollDownRunnable(ScrollDownTask scrollDownTask) {
        task = scrollDownTask;
    }

    public void run() {
        if (task.view.dragView != null) {
            task.view.moveDragView(task.view.getMaxTopY() + task.view.touchOffsetY);
            if (!task.view.canScrollDown()) {
                task.view.cancelScroll();
            }
            else {
                task.view.smoothScrollBy(30, 20);
            }
        }
    }
}
