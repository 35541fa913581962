/*
 * A plain enum of two constants, with no fields or behavior.
 */
package flipboard.model;

/**
 * Where a reply was written: on an item's social card, or in a magazine conversation.
 */
public enum CommentaryResult$CommentType {
    SOCIAL_CARD_COMMENT,
    MAGAZINE_CONVERSATION_COMMENT
}
