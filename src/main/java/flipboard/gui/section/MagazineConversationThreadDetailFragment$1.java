package flipboard.gui.section;

import flipboard.model.Commentary;
import flipboard.model.CommentaryResult;
import flipboard.model.CommentaryResult$Item;
import flipboard.service.Flap$CommentaryObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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
        List<Commentary> comments = new ArrayList<>();
        CommentaryResult commentaryResult = (CommentaryResult) result;
        if (commentaryResult.items != null) {
            for (CommentaryResult$Item item : commentaryResult.items) {
                if (item.commentary != null) {
                    for (Commentary commentary : item.commentary) {
                        if (commentary.type == null || "comment".equals(commentary.type)) {
                            comments.add(commentary);
                        }
                    }
                }
            }
        }
        fragment.showComments(comments);
    }

    @Override
    public void onError(String errorMessage) {
        fragment.showComments(Collections.<Commentary>emptyList());
    }
}
