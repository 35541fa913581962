package flipboard.service;

/**
 * Messages FlipboardManager sends to its observers.
 */
public enum FlipboardManager$SectionsAndAccountMessage {
    /** The user was replaced; sections must be taken from the new user. */
    RESET_SECTIONS,
    /** The user now has a Flipboard account. */
    FLIPBOARD_ACCOUNT_CREATED,
    /** The Flipboard account's details changed. */
    FLIPBOARD_ACCOUNT_UPDATED,
    /** A linked service account was removed; the argument is the service id. */
    ACCOUNT_REMOVED,
    /** The user's state was synced from the server. */
    USER_STATE_CHANGED
}
