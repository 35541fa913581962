/*
 * Captures the section, expiry and result when built so that run() can hand them later to
 * applyActivity, which stores them and notifies observers.
 */
package flipboard.model;

/**
 * Applies fetched activity to a section's meta on the main thread.
 */
class FeedSection$ActivityUpdater implements Runnable {
    private final FeedSection section;
    private final long expires;
    private final CommentaryResult$Item item;

    FeedSection$ActivityUpdater(FeedSection section, long expires, CommentaryResult$Item item) {
        this.section = section;
        this.expires = expires;
        this.item = item;
    }

    @Override
    public void run() {
        section.applyActivity(item, expires);
    }
}
