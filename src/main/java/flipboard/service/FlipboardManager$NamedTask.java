/*
 * Used by the task queue, the pool and postAfterRender. A RuntimeException from the task is caught
 * and logged twice: once as a line naming the task, once with the exception itself. Errors still
 * propagate to the running thread.
 */
package flipboard.service;

/**
 * Runs a task; a failure is logged with the task's name instead of ending the thread.
 */
class FlipboardManager$NamedTask implements Runnable {
    final String name;
    final Runnable task;

    FlipboardManager$NamedTask(String name, Runnable task) {
        this.name = name;
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.run();
        } catch (RuntimeException e) {
            FlipboardManager.log.error("task %s failed: %s", name, e);
            FlipboardManager.log.error(e);
        }
    }
}
