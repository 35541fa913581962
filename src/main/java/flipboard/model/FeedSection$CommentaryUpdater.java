/*
 * Captures the section and result when built so that run() can hand them later to applyCommentary,
 * leaving the section's activity expiry as it was.
 */
package flipboard.model;

/**
 * Applies fetched commentary to a section's meta on the main thread.
 */
class FeedSection$CommentaryUpdater implements Runnable {
    private final FeedSection section;
    private final CommentaryResult$Item item;

    FeedSection$CommentaryUpdater(FeedSection section, CommentaryResult$Item item) {
        this.section = section;
        this.item = item;
    }

    @Override
    public void run() {
        section.applyCommentary(item);
    }
}
