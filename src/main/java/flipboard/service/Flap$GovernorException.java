/*
 * An IOException that carries the governor item, so callers can read it after catching.
 */
package flipboard.service;

import flipboard.model.FeedItem;

import java.io.IOException;

/**
 * Thrown when the server sends a governor item, which ends the update stream.
 */
public class Flap$GovernorException extends IOException {
    public final FeedItem item;

    public Flap$GovernorException(FeedItem item) {
        super("governor: " + item.id);
        this.item = item;
    }
}
