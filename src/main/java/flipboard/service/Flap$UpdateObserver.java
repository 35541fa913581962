/*
 * Section update callbacks. notifyException takes any Exception, so I/O failures and other
 * failures both arrive there.
 */
package flipboard.service;

import flipboard.model.FeedItem;

/**
 * Receives the stream of one section of an updateFeed reply: its meta item, its items, the end of
 * the stream, or the failure that ended it.
 */
public interface Flap$UpdateObserver {
    void notifyBeginUpdate(FeedItem item, boolean isMore);

    void notifyUpdate(FeedItem item, boolean abbreviated);

    void notifyEndUpdate(FeedItem meta);

    void notifyException(Exception e);
}
