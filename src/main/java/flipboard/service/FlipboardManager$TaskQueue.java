/*
 * Gives FlipboardManager a serial worker: each queue owns one HandlerThread, and every task is
 * wrapped in NamedTask so a failing task is logged and the queue keeps running.
 */
package flipboard.service;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A background thread that runs posted tasks one at a time, in the order they were posted.
 */
public class FlipboardManager$TaskQueue {
    private final Handler handler;

    FlipboardManager$TaskQueue(String name) {
        HandlerThread thread = new HandlerThread(name);
        // start must come before getLooper, which waits until the new thread has prepared its
        // looper; the Handler then delivers posts to that thread, not to the caller's.
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public final void post(String name, Runnable task) {
        handler.post(new FlipboardManager$NamedTask(name, task));
    }

    /**
     * The delay counts from the post, and a delayed task still waits its turn behind whatever task
     * is running.
     */
    public final void postDelayed(String name, Runnable task, long delayMillis) {
        handler.postDelayed(new FlipboardManager$NamedTask(name, task), delayMillis);
    }
}
