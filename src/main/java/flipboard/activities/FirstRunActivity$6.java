/*
 * Runnable wrapper that runs the given work and then releases the given wake lock.
 */
package flipboard.activities;

import android.os.PowerManager;

/**
 * Runs the work, then releases the wake lock held for it.
 */
class FirstRunActivity$6 implements Runnable {
    final Runnable runnable;
    final PowerManager.WakeLock wakeLock;

    FirstRunActivity$6(Runnable runnable, PowerManager.WakeLock wakeLock) {
        this.runnable = runnable;
        this.wakeLock = wakeLock;
    }

    @Override
    public void run() {
        // The finally block releases the lock even when the work throws, so a failing task cannot
        // keep the device awake.
        try {
            runnable.run();
        } finally {
            wakeLock.release();
        }
    }
}
