/*
 * A plain holder; FlipboardManager creates one in its constructor and exposes it as
 * persistentState.
 */
package flipboard.service;

/**
 * State of the session that screens leave for each other: the last section the user opened.
 */
public class FlipboardManager$PersistentState {
    public String lastSectionId;
}
