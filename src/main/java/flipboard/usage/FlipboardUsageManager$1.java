/*
 * Holds the usage manager it was made for, and each time the timer fires it, calls resetSessionId
 * on that manager and nothing else.
 */
package flipboard.usage;

import java.util.TimerTask;

/**
 * Runs shortly after each midnight: a new day starts a new usage session.
 */
class FlipboardUsageManager$1 extends TimerTask {
    final FlipboardUsageManager manager;

    FlipboardUsageManager$1(FlipboardUsageManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.resetSessionId();
    }
}
