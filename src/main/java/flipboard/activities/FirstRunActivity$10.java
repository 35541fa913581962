/*
 * Runnable that calls tryBeginBuildingFlipboard; onActivityResult queues it to run once the newly
 * created account has synced.
 */
package flipboard.activities;

class FirstRunActivity$10 implements Runnable {
    final FirstRunActivity activity;

    FirstRunActivity$10(FirstRunActivity firstRunActivity) {
        this.activity = firstRunActivity;
    }

    @Override
    public void run() {
        this.activity.tryBeginBuildingFlipboard();
    }
}
