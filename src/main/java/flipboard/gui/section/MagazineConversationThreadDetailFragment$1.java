/*
 * Receives the commentary fetch for one conversation thread and hands the outcome to showComments,
 * which moves it to the UI thread. A result becomes the thread's comment list, and an error
 * becomes an empty list.
 */
package flipboard.gui.section;

import flipboard.model.Commentary;
import flipboard.model.CommentaryResult;
import flipboard.service.Flap$CommentaryObserver;

import java.util.Collections;

/**
 * Takes the comments of the thread out of the commentary result; a failure shows no comments.
 */
class MagazineConversationThreadDetailFragment$1 implements Flap$CommentaryObserver {
    final MagazineConversationThreadDetailFragment fragment;

    MagazineConversationThreadDetailFragment$1(MagazineConversationThreadDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCommentary(Object result) {
        // The result is cast to CommentaryResult, so a result of any other type throws here.
        fragment.showComments(((CommentaryResult) result).getComments());
    }

    @Override
    public void onError(String errorMessage) {
        // The error message is dropped, and the empty list still clears the loading row, so the
        // list does not stay in its loading state.
        fragment.showComments(Collections.<Commentary>emptyList());
    }
}
