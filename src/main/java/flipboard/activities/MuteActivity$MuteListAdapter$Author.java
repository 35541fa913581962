/*
 * Pairs one muted author from the user state with the row's current muted and changed flags, and
 * gives the name the row shows and sorts by.
 */
package flipboard.activities;

import flipboard.model.UserState$MutedAuthor;

/**
 * A muted author row. Every listed author starts muted; changed is set when the user toggles the
 * check box, so only the toggled authors are sent when the screen pauses.
 */
class MuteActivity$MuteListAdapter$Author {
    final MuteActivity$MuteListAdapter adapter;
    final UserState$MutedAuthor mutedAuthor;
    boolean muted = true;
    boolean changed;

    MuteActivity$MuteListAdapter$Author(MuteActivity$MuteListAdapter adapter, UserState$MutedAuthor mutedAuthor) {
        this.adapter = adapter;
        this.mutedAuthor = mutedAuthor;
    }

    /**
     * The display name, else the user name, else the id.
     */
    final String getDisplayName() {
        // With a null display name and user name "x", returns "x"; when both are null it returns
        // the id, which may itself be null.
        if (mutedAuthor.authorDisplayName != null) {
            return mutedAuthor.authorDisplayName;
        }
        return mutedAuthor.authorUsername != null ? mutedAuthor.authorUsername : mutedAuthor.authorID;
    }
}
