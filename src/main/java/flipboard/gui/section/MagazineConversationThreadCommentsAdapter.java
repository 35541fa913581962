/*
 * Adapter that feeds a list view with comment rows plus an optional trailing loading row. The
 * count is the list size, plus one when hasLoadingFooter is set, and any position at or past the
 * list end is the footer: getItemViewType, isEnabled and getCommentary all decide this with the
 * same bound test. Each comment row shows author, avatar, linkified text and relative post time,
 * and gets a freshly built action bar menu that offers delete for deletable comments. Deleting
 * asks for confirmation in a dialog, calls FlipboardManager, and on success removes the comment
 * from the shared list and refreshes the adapter on the UI thread.
 */
package flipboard.gui.section;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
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

public class MagazineConversationThreadCommentsAdapter extends BaseAdapter {
    GenericFragmentActivity activity;
    /**
     * The constructor stores the caller's list reference, so a successful delete removes the
     * comment from the caller's list as well.
     */
    List<Commentary> comments;
    String socialId;
    /**
     * When true, one extra row after the last comment shows a loading indicator; because it
     * changes getCount, the list view only sees the change after the adapter reports its data
     * changed.
     */
    public boolean hasLoadingFooter = false;

    public MagazineConversationThreadCommentsAdapter(GenericFragmentActivity activity, List<Commentary> comments, String socialId) {
        this.activity = activity;
        this.comments = comments;
        this.socialId = socialId;
    }

    @Override
    public int getCount() {
        // A null list counts as empty. For example, 3 comments with the footer flag set give 4
        // rows: positions 0 to 2 are comments and position 3 is the footer.
        int count = comments != null ? comments.size() : 0;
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
        // Ids are just positions, so a row's id shifts when an earlier comment is removed.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // don't make the footer clickable
        return (comments != null && position < comments.size());
    }

    @Override
    public int getViewTypeCount() {
        // Two view types let the list recycle comment rows and the footer separately, so a comment
        // row is never handed a recycled footer view.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a comment and type 1 is the footer.
        return comments != null && position < comments.size() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 0) {
            final Commentary commentary = getCommentary(position);
            Holder holder;
            // The holder caches child view lookups so that recycled rows skip findViewById.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.conversation_thread_comment_item, null);
                holder = new Holder();
                holder.avatarView = (FLImageView) convertView.findViewById(R.id.avatar_view);
                holder.authorTextView = (FLTextIntf) convertView.findViewById(R.id.author_text_view);
                holder.descriptionTextView = (FLTextIntf) convertView.findViewById(R.id.description_text_view);
                holder.repliesTextView = (FLTextIntf) convertView.findViewById(R.id.replies_text_view);
                holder.postTimeTextView = (FLTextIntf) convertView.findViewById(R.id.post_time_text_view);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
                // Clearing the avatar on reuse keeps the previous comment's image from showing
                // while the new one loads.
                holder.avatarView.clear();
            }

            if (commentary != null) {
                holder.authorTextView.setText(commentary.authorDisplayName);
                holder.avatarView.setImage(commentary.authorImage);
                holder.descriptionTextView.setText(commentary.text);
                ((TextView) holder.descriptionTextView).setTag(holder);
                // This list hides the replies count, even though the shared row layout contains
                // it.
                holder.repliesTextView.setVisibility(View.GONE);
                // dateCreated is scaled by 1000 before the time-since text is computed, so a value
                // of 60 becomes 60000.
                long triggered = commentary.dateCreated * 1000L;
                CharSequence timeSinceText = JavaUtil.getTimeSince(activity, triggered);
                holder.postTimeTextView.setText(timeSinceText + " ago");

                String commentsString = commentary.text;
                Bundle navFromBundle = new Bundle();
                // The raw text and the comment's section links go to SocialHelper.linkify with an
                // empty navigation Bundle.
                SocialHelper.linkify((TextView) holder.descriptionTextView, commentsString, commentary.sectionLinks, navFromBundle);

                // A new menu is built on every bind and set at the end, so a recycled row does not
                // keep the previous comment's delete entry.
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
                                    // The delete call gets a bare FeedItem that carries only this
                                    // adapter's social id.
                                    FeedItem fi = new FeedItem();
                                    fi.flipboardSocialId = socialId;
                                    // The result arrives through the observer, and both callbacks
                                    // move to the UI thread before they touch the list or show a
                                    // toast.
                                    FlipboardManager.instance.deleteComment(fi, commentary.id, new Flap$JSONResultObserver() {
                                        @Override
                                        public void notifySuccess(FLObject result) {
                                            FlipboardManager.instance.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    // The comment is removed by object rather than by
                                                    // position, so it is still found if the list has
                                                    // shifted since the row was bound.
                                                    comments.remove(commentary);
                                                    notifyDataSetChanged();
                                                    activity.getToast().show(R.drawable.summon_comment, "Comment deleted successfully!");
                                                }
                                            });
                                        }

                                        @Override
                                        public void notifyFailure(String errorMessageRes) {
                                            FlipboardManager.instance.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    String message = activity.getString(R.string.remove_comment_failed);
                                                    String button = activity.getString(R.string.remove);
                                                    // The localized failure template is formatted with
                                                    // the Remove button's label.
                                                    activity.getToast().show(R.drawable.summon_cross, Format.format(message, button));
                                                }
                                            });
                                        }
                                    });
                                }
                            };
                            // The dialog is shown under the "remove_comment" tag in the activity's
                            // support fragment manager.
                            fragment.show(activity.getSupportFragmentManager(), "remove_comment");
                            return true;
                        }
                    };
                    // Delete appears only in the overflow menu and is never shown as a visible
                    // button.
                    deleteItem.showInOverflow = true;
                    deleteItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                }
                actionBar.setMenu(menu);
            }
        } else {
            if (convertView == null) {
                // The footer is inflated once and then reused as is; it shows the loading row.
                convertView = View.inflate(parent.getContext(), R.layout.flip_loading_item, null);
                // The loading row is made visible and the view is tagged "loading" so that it can
                // be told apart from a comment row, which carries a Holder tag.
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
    }
}
