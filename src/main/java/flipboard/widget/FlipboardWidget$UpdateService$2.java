/*
 * Completion step posted by postDone. Under the service's monitor it decrements pendingCount, and
 * it stops the service once every counted start has finished.
 */
package flipboard.widget;

class FlipboardWidget$UpdateService$2 implements Runnable {
    final FlipboardWidget$UpdateService service;

    FlipboardWidget$UpdateService$2(FlipboardWidget$UpdateService updateService) {
        this.service = updateService;
    }

    @Override
    public void run() {
        synchronized (this.service) {
            FlipboardWidget$UpdateService updateService = this.service;
            int remaining = updateService.pendingCount - 1;
            updateService.pendingCount = remaining;
            if (remaining == 0) {
                this.service.stopSelf();
            }
        }
    }
}
