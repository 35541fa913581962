/*
 * Debounces work on the shared manager timer: each call replaces the pending timer task, and the
 * task that finally fires clears the pending slot and runs perform.
 */
package flipboard.util;

import java.util.TimerTask;

import flipboard.service.FlipboardManager;

/**
 * A task that runs some time after it was last scheduled: every schedule() call puts the run off by
 * the delay again, so a burst of changes leads to one run. It is never put off by more than the
 * maximum delay since the first schedule() of the burst. It runs on the manager's timer.
 */
public abstract class ProcrastinatingTimerTask {
    private final long delayMillis;
    private final long maxDelayMillis;
    private TimerTask pending;
    private long firstScheduledMillis;

    protected ProcrastinatingTimerTask() {
        // Each schedule waits 1 second; a burst runs at most 10 seconds after its first schedule.
        this.delayMillis = 1000;
        this.maxDelayMillis = 10000;
    }

    /**
     * The work, run on the timer thread.
     */
    public abstract void perform();

    public final synchronized void schedule() {
        long now = System.currentTimeMillis();
        if (pending == null) {
            firstScheduledMillis = now;
        } else {
            pending.cancel();
        }
        // E.g. with a burst started at 0 ms, a schedule at 9500 ms waits 500 ms and one at 10200
        // ms waits 0.
        long delay = Math.min(delayMillis, Math.max(0, firstScheduledMillis + maxDelayMillis - now));
        // A new TimerTask every time, since a cancelled one cannot be scheduled again.
        pending = new TimerTask() {
            @Override
            public void run() {
                synchronized (ProcrastinatingTimerTask.this) {
                    // A cancelled task that had already started stops here; clearing pending lets
                    // the next schedule start a new burst, and perform runs outside the lock.
                    if (pending != this) {
                        return;
                    }
                    pending = null;
                }
                perform();
            }
        };
        FlipboardManager.instance.timer.schedule(pending, delay);
    }
}
