/*
 * Timer task, scheduled daily by the manager's constructor, that bumps the stored launch counts
 * and rebuilds the launch id.
 */
package flipboard.io;

import java.util.TimerTask;

public class UsageManagerV1$3 extends TimerTask {
    final UsageManagerV1 manager;

    public UsageManagerV1$3(UsageManagerV1 usageManagerV1) {
        manager = usageManagerV1;
    }

    @Override
    public void run() {
        manager.incrementLaunchCount();
    }
}
