package flipboard.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.gui.FLButton;
import flipboard.gui.FLEditText;
import flipboard.gui.FLToast;
import flipboard.model.Commentary;
import flipboard.model.CommentaryResult$CommentType;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.ServiceReloginObserver;
import flipboard.usage.UsageEvent;
import flipboard.usage.UsageEvent$CommonEventData;
import flipboard.usage.UsageEvent$EventAction;
import flipboard.usage.UsageEvent$EventCategory;
import flipboard.util.Format;

/**
 * The social card of an item: who posted it and what, its comments, and a box to comment on it
 * (send). Shown over the screen (showAsOverlay: tapping beside the card closes it) or in a tab.
 */
public class SocialCardFragment extends FlipboardFragment {
    public Section section;
    public boolean showAsOverlay;
    public boolean openedFromNotification;
    public boolean inTab;
    FeedItem item;
    private int theme;
    LinearLayout commentsView;
    FLEditText commentField;

    public void setItem(FeedItem item) {
        this.item = item;
    }

    /**
     * The theme the card's views are built with.
     */
    public void setTheme(int theme) {
        this.theme = theme;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (item == null) {
            // Nothing to show after the process was restarted; the card closes.
            close();
            return null;
        }
        Context context = theme != 0 ? new ContextThemeWrapper(getActivity(), theme) : getActivity();
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        FrameLayout root = new FrameLayout(context);
        root.setClickable(true);
        if (showAsOverlay) {
            root.setBackgroundColor(0x99000000);
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            });
        }
        ScrollView scroll = new ScrollView(context);
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundColor(Color.WHITE);
        card.setPadding(padding, padding, padding, padding);
        card.setClickable(true);
        FeedItem primary = item.getPrimaryItem();
        if (primary.authorDisplayName != null) {
            card.addView(createText(context, primary.authorDisplayName, 16, Color.BLACK));
        }
        String text = primary.text != null ? primary.text : primary.getTitle();
        if (text != null) {
            card.addView(createText(context, text, 15, Color.DKGRAY));
        }
        commentsView = new LinearLayout(context);
        commentsView.setOrientation(LinearLayout.VERTICAL);
        commentsView.setPadding(0, padding, 0, padding);
        if (primary.commentary != null && primary.commentary.commentary != null) {
            for (Commentary comment : primary.commentary.commentary) {
                if ("comment".equals(comment.type) || comment.type == null) {
                    addComment(comment.authorDisplayName, comment.text);
                }
            }
        }
        card.addView(commentsView);
        commentField = new FLEditText(context);
        commentField.setHint(R.string.comment_button);
        card.addView(commentField, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FLButton sendButton = new FLButton(context);
        sendButton.setText(R.string.comment_button);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(v);
            }
        });
        card.addView(sendButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT));
        scroll.addView(card);
        FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        cardParams.setMargins(padding, padding, padding, padding);
        root.addView(scroll, cardParams);

        if (openedFromNotification) {
            UsageEvent event = new UsageEvent(UsageEvent$EventAction.social_card_view, UsageEvent$EventCategory.item);
            event.set(UsageEvent$CommonEventData.nav_from, "notification");
            event.set(UsageEvent$CommonEventData.item_id, item.id);
            event.submit();
        }
        return root;
    }

    private static TextView createText(Context context, String text, int sizeSp, int color) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(color);
        view.setText(text);
        return view;
    }

    final void addComment(String author, String text) {
        Context context = commentsView.getContext();
        commentsView.addView(createText(context, author != null ? author + ": " + text : text, 14, Color.BLACK));
    }

    /**
     * Sends the comment written in the box, and shows it once the server has taken it.
     */
    public void send(View view) {
        if (commentField == null) {
            return;
        }
        final String comment = commentField.getText().toString().trim();
        if (comment.length() == 0) {
            return;
        }
        final FlipboardManager manager = FlipboardManager.instance;
        final FeedItem primary = item.getPrimaryItem();
        manager.reply(CommentaryResult$CommentType.SOCIAL_CARD_COMMENT, manager.user, section, primary, comment, new ServiceReloginObserver() {
            @Override
            public void notifySuccess(FLObject result) {
                manager.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            commentField.setText("");
                            addComment(null, comment);
                        }
                    }
                });
            }

            @Override
            public void notifyFailure(String message) {
                manager.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            FLToast.showError(getActivity(), getString(R.string.dialog_generic_error_message));
                        }
                    }
                });
            }

            @Override
            public void reloginToService(final String service, String errorMessage) {
                manager.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            FLToast.showError(getActivity(), Format.format(getString(R.string.relogin_title_format), service));
                            startActivity(new Intent(getActivity(), ServiceLoginActivity.class).putExtra("service", service));
                        }
                    }
                });
            }
        });
    }

    /**
     * Takes the card away, through the back stack when it was put there.
     */
    final void close() {
        if (getFragmentManager() == null) {
            return;
        }
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
