/*
 * Adapter that lists conversation threads as rows, with an optional trailing loading row, and
 * opens a thread's detail fragment when a row is tapped. Positions below the list size are
 * threads; a position past the end is the footer, which exists only while hasLoadingFooter is set.
 * Binding writes the row's position into its Holder, and ConversationThreadClickListener later
 * reads that position back to pick the thread. Each row shows author, avatar, a truncated
 * linkified preview, a replies label and relative time. For deletable threads the row also gets an
 * overflow delete action that confirms, calls FlipboardManager, and removes the thread from the
 * shared list on the UI thread.
 */
package flipboard.gui.section;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import flipboard.activities.GenericFragmentActivity;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextIntf;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.actionbar.FLActionBar.FLActionBarButtonStyle;
import flipboard.gui.actionbar.FLActionBarMenu;
import flipboard.gui.actionbar.FLActionBarMenuItem;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.model.Commentary;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.service.Flap;
import flipboard.service.Flap$JSONResultObserver;
import flipboard.service.FlipboardManager;
import flipboard.util.Format;
import flipboard.util.JavaUtil;
import flipboard.util.SocialHelper;

import java.util.List;

public class MagazineConversationThreadsAdapter extends BaseAdapter {
    public boolean hasLoadingFooter = false;
    GenericFragmentActivity activity;
    /**
     * The constructor keeps the caller's list reference, so deletions here also change the
     * caller's list.
     */
    List<Commentary> comments;
    String socialId;

    public MagazineConversationThreadsAdapter(GenericFragmentActivity activity, List<Commentary> comments, String socialId) {
        this.activity = activity;
        this.comments = comments;
        this.socialId = socialId;
    }

    @Override
    public int getCount() {
        int count = comments != null ? comments.size() : 0;
        // A null list counts as empty. For example, 2 threads with the footer flag set give 3
        // rows, and position 2 is the footer.
        return hasLoadingFooter ? count + 1 : count;
    }

    @Override
    public Object getItem(int position) {
        return getCommentary(position);
    }

    private Commentary getCommentary(int position) {
        // Returns null instead of throwing for the footer position or a null list.
        return (comments != null && position < comments.size()) ? comments.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // don't make the footer clickable
        return (comments != null && position < comments.size());
    }

    @Override
    public int getViewTypeCount() {
        // Separate view types keep recycled footer views away from thread rows.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return comments != null && position < comments.size() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 0) {
            // A new listener is built per bind, but it holds no row state because it reads the
            // clicked position from the view's tag. A recycled row keeps the listener it got when
            // it was first inflated, and that still works for the same reason.
            ConversationThreadClickListener sharedListener = new ConversationThreadClickListener();
            Holder holder;
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.conversation_thread_comment_item, null);
                holder = new Holder();
                holder.avatarView = (FLImageView) convertView.findViewById(R.id.avatar_view);
                holder.authorTextView = (FLTextIntf) convertView.findViewById(R.id.author_text_view);
                holder.descriptionTextView = (FLTextIntf) convertView.findViewById(R.id.description_text_view);
                holder.repliesTextView = (FLTextIntf) convertView.findViewById(R.id.replies_text_view);
                holder.postTimeTextView = (FLTextIntf) convertView.findViewById(R.id.post_time_text_view);
                convertView.setTag(holder);
                convertView.setOnClickListener(sharedListener);
            } else {
                holder = (Holder) convertView.getTag();
                // Clearing the avatar on reuse keeps the old thread's image from showing while the
                // new one loads.
                holder.avatarView.clear();
            }

            final Commentary commentary = getCommentary(position);
            if (commentary != null) {
                // The position is refreshed on every bind so that a recycled row opens the thread
                // it currently shows, not the one it was first inflated for.
                holder.position = position;
                holder.authorTextView.setText(commentary.authorDisplayName);
                holder.avatarView.setImage(commentary.authorImage);
                holder.descriptionTextView.setText(commentary.text);
                ((TextView) holder.descriptionTextView).setTag(holder);
                int commentCount = commentary.commentCount;
                String repliesString;
                // For example, 0 replies gives "Start the conversation!", 1 gives "1 reply", and 5
                // gives "5 replies".
                if (commentCount == 0) {
                    repliesString = "Start the conversation!";
                } else if (commentCount == 1) {
                    repliesString = "1 reply";
                } else {
                    repliesString = String.format("%d replies", commentCount);
                }
                holder.repliesTextView.setText(repliesString);
                // dateCreated is multiplied by 1000 before the relative time is computed; a value
                // of 120 becomes 120000.
                long triggered = commentary.dateCreated * 1000L;
                CharSequence timeSinceText = JavaUtil.getTimeSince(activity, triggered);
                holder.postTimeTextView.setText(timeSinceText + " ago");

                // The preview is the thread text passed through truncate with a limit of 15 * 100
                // = 1500.
                String previewText = JavaUtil.truncate(commentary.text, 15 * 100);
                Bundle navFromBundle = new Bundle();
                // The same listener that handles row taps is handed to the linkify helper along
                // with the preview and section links.
                SocialHelper.linkifyWithClickListener((TextView) holder.descriptionTextView, previewText, commentary.sectionLinks, sharedListener, navFromBundle);

                // A fresh menu is set on every bind, so a recycled row does not keep another
                // thread's delete entry.
                FLActionBarMenu menu = new FLActionBarMenu(activity);
                FLActionBar actionBar = (FLActionBar) convertView.findViewById(R.id.conversation_thread_comment_action_bar);
                actionBar.configure(false, false);
                actionBar.setButtonStyle(FLActionBarButtonStyle.SMALL_GRAY);
                int padding = activity.getResources().getDimensionPixelSize(R.dimen.comment_strip_lr_margin);
                actionBar.setMenuPadding(padding, activity.getResources().getDimensionPixelSize(R.dimen.comment_strip_small_margin), padding, padding);
                actionBar.attachToActivity(activity, null);

                if (commentary.canDelete) {
                    actionBar.setVisibility(View.VISIBLE);
                    FLActionBarMenuItem deleteItem = menu.addItem(R.string.delete);
                    deleteItem.clickListener = new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            final FLAlertDialogFragment fragment = new FLAlertDialogFragment();
                            fragment.setTitle(R.string.remove_comment_title);
                            fragment.setMessage(R.string.remove_comment_message);
                            fragment.setPositiveButton(R.string.remove);
                            fragment.setNegativeButton(R.string.dialog_cancel_button);
                            fragment.listener = new FLDialogAdapter() {
                                @Override
                                public final void onPositiveButtonClicked(DialogFragment dialogFragment) {
                                    // The delete call identifies the magazine only through a bare
                                    // FeedItem carrying the social id.
                                    FeedItem fi = new FeedItem();
                                    fi.flipboardSocialId = socialId;
                                    FlipboardManager.instance.deleteComment(fi, commentary.id, new Flap$JSONResultObserver() {
                                        @Override
                                        public void notifySuccess(FLObject result) {
                                            FlipboardManager.instance.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    // Removal by object finds the thread even if earlier
                                                    // rows were removed after this row was bound.
                                                    comments.remove(commentary);
                                                    notifyDataSetChanged();
                                                    if (activity != null) {
                                                        activity.getToast().show(R.drawable.summon_comment, "Comment deleted successfully!");
                                                    }
                                                }
                                            });
                                        }

                                        @Override
                                        public void notifyFailure(String errorMessageRes) {
                                            FlipboardManager.instance.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    String message = activity.getString(R.string.remove_comment_failed);
                                                    String button = activity.getString(R.string.remove);
                                                    if (activity != null) {
                                                        activity.getToast().show(R.drawable.summon_cross, Format.format(message, button));
                                                    }
                                                }
                                            });
                                        }
                                    });
                                }
                            };
                            // The confirmation dialog is shown under the "remove_comment" tag.
                            fragment.show(activity.getSupportFragmentManager(), "remove_comment");
                            return true;
                        }
                    };
                    // Delete lives only in the overflow menu.
                    deleteItem.showInOverflow = true;
                    deleteItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                }
                actionBar.setMenu(menu);
            }
        } else {
            // A footer view is inflated only when there is no recycled view and the footer flag is
            // set; a recycled footer is returned unchanged.
            if (convertView == null && hasLoadingFooter) {
                convertView = View.inflate(parent.getContext(), R.layout.flip_loading_item, null);
                convertView.findViewById(R.id.loading_row).setVisibility(View.VISIBLE);
                convertView.setTag("loading");
            }
        }
        return convertView;
    }

    private static class Holder {
        public FLImageView avatarView;
        public FLTextIntf authorTextView;
        public FLTextIntf descriptionTextView;
        public FLTextIntf repliesTextView;
        public FLTextIntf postTimeTextView;
        /**
         * Written in getView and read by ConversationThreadClickListener to map a tapped row back
         * to its thread.
         */
        public int position;
    }

    /**
     * Turns a row tap into navigation: it takes the Holder from the tapped view's tag, looks up
     * the thread at the stored position, and packs its id, text, author, creation time and small
     * avatar URL into fragment arguments with the magazine id. It then replaces the detail
     * container with a new detail fragment and adds the transaction to the back stack, so Back
     * returns to the thread list.
     */
    private class ConversationThreadClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Views without a tag are ignored.
            if (view.getTag() != null) {
                int position = ((Holder) view.getTag()).position;
                Commentary conversationThread = comments.get(position);
                MagazineConversationThreadDetailFragment newFragment = new MagazineConversationThreadDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putString("feedItemId", conversationThread.id);
                bundle.putString("magazine_id", socialId);
                bundle.putString("magazine_conversation_thread_description", conversationThread.text);
                bundle.putString("magazine_conversation_thread_creator_username", conversationThread.authorDisplayName);
                // The creation time is passed as the string form of the raw dateCreated value, not
                // the scaled milliseconds used for display.
                bundle.putString("magazine_conversation_thread_creation_time", String.valueOf(conversationThread.dateCreated));
                bundle.putString("magazine_conversation_thread_creator_image_url", conversationThread.authorImage.smallURL);
                newFragment.setArguments(bundle);
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.magazine_conversation_threads_details_container, newFragment, "magazine_conversation_thread_detail");
                transaction.addToBackStack(null);
                transaction.commit();
            }
        }
    }
}
