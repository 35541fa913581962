/*
 * Runs on the UI thread with the comments it was built with and writes them into the fragment's
 * adapter. It then turns the loading footer off and tells the list to redraw.
 */
package flipboard.gui.section;

import flipboard.model.Commentary;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the fetched comments in place of the loading row.
 */
class MagazineConversationThreadDetailFragment$2 implements Runnable {
    final MagazineConversationThreadDetailFragment fragment;
    final List<Commentary> comments;

    MagazineConversationThreadDetailFragment$2(MagazineConversationThreadDetailFragment fragment, List<Commentary> comments) {
        this.fragment = fragment;
        this.comments = comments;
    }

    @Override
    public void run() {
        MagazineConversationThreadCommentsAdapter adapter = fragment.adapter;
        // With no adapter yet, the comments are dropped and nothing is shown.
        if (adapter != null) {
            // A copy is taken, so the adapter holds its own mutable list even when it is given an
            // immutable empty list, and it is not changed by later edits to the caller's list.
            adapter.comments = new ArrayList<>(comments);
            // The footer is cleared before notifying, so the redraw that follows already drops the
            // loading row.
            adapter.hasLoadingFooter = false;
            adapter.notifyDataSetChanged();
        }
    }
}
