/*
 * Comparator for sorting the mute list's authors; it keeps a reference to the adapter it belongs
 * to.
 */
package flipboard.activities;

import java.util.Comparator;

/**
 * Orders authors by display name, ignoring case; authors without any name come last.
 */
class MuteActivity$MuteListAdapter$1 implements Comparator<MuteActivity$MuteListAdapter$Author> {
    final MuteActivity$MuteListAdapter adapter;

    MuteActivity$MuteListAdapter$1(MuteActivity$MuteListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int compare(MuteActivity$MuteListAdapter$Author lhs, MuteActivity$MuteListAdapter$Author rhs) {
        String left = lhs.getDisplayName();
        String right = rhs.getDisplayName();
        // Two nameless authors compare equal, and a nameless one sorts after any named one, e.g.
        // null against "ann" gives 1; named authors compare without case, so "bob" and "Bob" give
        // 0.
        if (left == null) {
            return right == null ? 0 : 1;
        }
        if (right == null) {
            return -1;
        }
        return left.compareToIgnoreCase(right);
    }
}
