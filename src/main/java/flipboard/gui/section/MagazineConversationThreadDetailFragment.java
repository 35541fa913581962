/*
 * Builds the thread view in code from the fragment arguments: an avatar and three texts in a
 * header, with a comment list below it. The list starts empty with a loading footer. loadComments
 * then asks FlipboardManager for the comments on the thread id. The reply, or an empty list on
 * error or a missing id, reaches showComments. That method posts a runnable that fills the adapter
 * on the UI thread. The adapter must exist before the fetch starts, because that runnable reads
 * it.
 */
package flipboard.gui.section;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import flipboard.activities.FlipboardFragment;
import flipboard.activities.GenericFragmentActivity;
import flipboard.gui.FLImageView;
import flipboard.model.Commentary;
import flipboard.service.FlipboardManager;
import flipboard.util.JavaUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One conversation thread of a magazine: who started it, when, and what it says, above the list of
 * its comments, which are fetched when the view is made.
 */
public class MagazineConversationThreadDetailFragment extends FlipboardFragment {
    MagazineConversationThreadCommentsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every argument key may be missing, and then the matching text or image stays empty. The
        // arguments bundle itself must be set.
        Bundle args = getArguments();
        // The host must be a GenericFragmentActivity, or this cast throws.
        GenericFragmentActivity activity = (GenericFragmentActivity) getActivity();
        float density = activity.getResources().getDisplayMetrics().density;
        // Sizes are given in dp and scaled to pixels; at density 2.0 the 12 dp padding becomes 24
        // px.
        int padding = (int) (12 * density);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout header = new LinearLayout(activity);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setPadding(padding, padding, padding, padding);
        FLImageView avatar = new FLImageView(activity);
        avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The avatar is a 40 dp square, so 80 by 80 px at density 2.0.
        int avatarSize = (int) (40 * density);
        header.addView(avatar, new LinearLayout.LayoutParams(avatarSize, avatarSize));
        String imageUrl = args.getString("magazine_conversation_thread_creator_image_url");
        if (imageUrl != null) {
            avatar.setImage(imageUrl);
        }
        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(padding, 0, 0, 0);
        TextView author = new TextView(activity);
        author.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        author.setTextColor(Color.BLACK);
        author.setText(args.getString("magazine_conversation_thread_creator_username"));
        texts.addView(author);
        TextView time = new TextView(activity);
        time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        time.setTextColor(Color.GRAY);
        String created = args.getString("magazine_conversation_thread_creation_time");
        if (created != null) {
            // The creation time is a string of seconds; for "1500" it is parsed and multiplied to
            // 1500000 ms. A non-numeric string makes parseLong throw.
            time.setText(JavaUtil.getTimeSince(activity, Long.parseLong(created) * 1000L) + " ago");
        }
        texts.addView(time);
        TextView description = new TextView(activity);
        description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        description.setTextColor(Color.DKGRAY);
        description.setText(args.getString("magazine_conversation_thread_description"));
        texts.addView(description);
        // With zero width and weight 1, the texts take all the width left beside the avatar.
        header.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(header);

        ListView list = new ListView(activity);
        // the replies are comments on the thread, so they are removed under the thread's id
        adapter = new MagazineConversationThreadCommentsAdapter(activity, new ArrayList<Commentary>(),
                args.getString("feedItemId"));
        // The loading row shows until showComments replaces the list.
        adapter.hasLoadingFooter = true;
        list.setAdapter(adapter);
        // With zero height and weight 1, the list fills the height below the header.
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        // The fetch starts only after the adapter is set, because its reply writes into that
        // adapter.
        loadComments(args.getString("feedItemId"));
        return root;
    }

    /**
     * A null id skips the fetch and shows an empty list at once, which also removes the loading
     * row.
     */
    void loadComments(String threadId) {
        if (threadId == null) {
            showComments(Collections.<Commentary>emptyList());
            return;
        }
        // The thread id is the only target asked for, and its comments come back through the
        // observer.
        FlipboardManager.instance.getComments(FlipboardManager.instance.user, Collections.singletonList(threadId), null,
                new MagazineConversationThreadDetailFragment$1(this));
    }

    /**
     * Safe to call from the fetch callback's thread, since all adapter work is posted to the UI
     * thread.
     */
    void showComments(List<Commentary> comments) {
        FlipboardManager.instance.runOnUiThread(new MagazineConversationThreadDetailFragment$2(this, comments));
    }
}
