/*
 * Adapts a Runnable to java.util.Timer for FlipboardManager.schedule. Unlike NamedTask it catches
 * nothing, so exceptions from run reach the timer thread.
 */
package flipboard.service;

import java.util.TimerTask;

class FlipboardManager$RunnableTimerTask extends TimerTask {
    final Runnable task;

    FlipboardManager$RunnableTimerTask(Runnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.run();
    }
}
