/*
 * Follow toggle built from two stacked children: a text view that follows and an icon view that
 * unfollows. Only one of them is visible and clickable at a time. Follow state is read from the
 * current user's section list by remote id, and the visible child is switched by crossfadeIcons.
 * While attached, the button observes the user for section events and rolls back the link's flag
 * on a sync failure. setSectionLink must be called before any tap or attach-time refresh can use
 * the link. Clicks first run the follow logic and then any listener given through
 * setOnClickListener.
 */
package flipboard.gui;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.GenericFragmentActivity;
import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialogFragment;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.io.UsageManagerV1;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.usage.UsageEvent$FollowFrom;
import flipboard.util.Format;
import flipboard.util.Observer;

public class FollowButton extends FrameLayout implements Observer {
    private FeedSectionLink sectionLink;
    /**
     * Source passed with add and unfollow calls. Null unless setFrom was called.
     */
    UsageEvent$FollowFrom followFrom;
    /**
     * Extra listener run after the button's own handling. It receives the tapped child, not the
     * frame.
     */
    View.OnClickListener clickListener;

    public TextView followTextView;
    public FLCameleonImageView followIconView;

    public FollowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public FollowButton(Context context) {
        super(context);
        initViews(context);
    }

    public FollowButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.following_button, this, true);
        followTextView = (TextView) findViewById(R.id.follow_text);
        followIconView = (FLCameleonImageView) findViewById(R.id.follow_icon);
        followTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text child is what shows when not following, so tapping it follows.
                setFollowing(true);

                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
        followIconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon child shows while following. Tapping it starts the unfollow
                // confirmation rather than unfollowing at once.
                setFollowing(false);

                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
    }

    /**
     * Only background, text colour and icon colour change. The follow state and the visible child
     * are unaffected.
     */
    public void setInverted(boolean inverted) {
        if (inverted) {
            followTextView.setBackgroundResource(R.drawable.following_button_top);
            followTextView.setTextColor(getResources().getColor(R.color.gray_content));
            followIconView.setBackgroundResource(R.drawable.following_button_middle);
            followIconView.setDefaultColor(R.color.follow_icon_gray);
        } else {
            followTextView.setBackgroundResource(R.drawable.following_button_top_inverted);
            followTextView.setTextColor(getResources().getColor(R.color.white));
            followIconView.setBackgroundResource(R.drawable.following_button_middle_inverted);
            followIconView.setDefaultColor(R.color.brand_red);
        }
    }

    public void setFrom(UsageEvent$FollowFrom followFrom) {
        this.followFrom = followFrom;
    }

    /**
     * Anonymous users tapping a profile link only get a login prompt and nothing changes.
     * Otherwise the user's existing section, or a new one built from the link, is added at once
     * when following. When unfollowing, a confirmation is shown whose positive button unfollows
     * through FollowButton$4. The context must be a FlipboardActivity because it is cast for the
     * dialogs.
     */
    final void setFollowing(boolean following) {
        FeedSectionLink link = sectionLink;
        final FlipboardActivity activity;
        // Comparing from the literal side tolerates a null feedType.
        if ("profile".equals(link.feedType) && FlipboardManager.instance.user.isAnonymous()) {
            activity = (FlipboardActivity) getContext();
            FLAlertDialogFragment fragment = new FLAlertDialogFragment();
            fragment.setTitle(R.string.login_required_alert_button_message);
            fragment.setMessage(R.string.login_required_title);
            fragment.setPositiveButton(R.string.ok);
            fragment.setNegativeButton(R.string.cancel);
            fragment.listener = new FLDialogAdapter() {
                @Override
                public final void onPositiveButtonClicked(DialogFragment dialog) {
                    activity.startActivity(GenericFragmentActivity.createIntent(activity, null, GenericFragmentActivity.EXTRA_CREATE_ACCOUNT_FLOW));
                }
            };
            fragment.show(activity.getSupportFragmentManager(), "login");
        } else {
            // Reusing the user's existing section keeps the add or unfollow working on the same
            // object the user's list holds.
            Section section = FlipboardManager.instance.user.findSection(link.remoteid);
            if (section == null) {
                section = new Section(link);
            }
            // Set before any confirmation is answered, so the link reads as unfollowed even if the
            // dialog is cancelled.
            link.isFollowingAuthor = following;
            if (following) {
                FlipboardManager.instance.user.addSection(section, followFrom);
                UsageManagerV1.instance.logEventLocally("sectionAddButtonTapped");
            } else {
                activity = (FlipboardActivity) getContext();
                FLAlertDialogFragment fragment = new FLAlertDialogFragment();
                fragment.setTitle(R.string.unfollow_confirmation_title);
                fragment.message = Format.format(getResources().getString(R.string.unfollow_confirmation_description), link.title);
                fragment.setPositiveButton(R.string.unfollow);
                fragment.setNegativeButton(R.string.cancel);
                fragment.listener = new FollowButton$4(this, section);
                fragment.show(activity, "unfollow_confirmation");
                // Runs as soon as the dialog is shown, before the user answers it.
                FlipboardManager.instance.user.updateSection(section);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the registration in onAttachedToWindow so a detached button no longer
        // receives user events.
        FlipboardManager.instance.user.removeObserver(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Follow state may have changed while detached, so the visible child is refreshed before
        // observing again.
        if (sectionLink != null) {
            crossfadeIcons(isSectionFollowed(sectionLink));
        }
        FlipboardManager.instance.user.registerObserver(this);
    }

    /**
     * The link must not be null, since isSectionFollowed reads its remote id at once.
     */
    public void setSectionLink(FeedSectionLink sectionLink) {
        this.sectionLink = sectionLink;
        crossfadeIcons(isSectionFollowed(sectionLink));
    }

    private static boolean isSectionFollowed(FeedSectionLink sectionLink) {
        Section section = FlipboardManager.instance.user.findSection(sectionLink.remoteid);
        // A section counts as followed only if the user has it and it reports itself followed.
        return section != null && section.isFollowed();
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // Null is ignored, so a listener once set cannot be cleared. The frame itself never gets
        // this listener; only taps on the two children reach it.
        if (l != null) {
            clickListener = l;
        }
    }

    @Override
    public void notify(Object observed, Object message, Object arg) {
        // The cast assumes every message from the observed user is a User.Message. Messages other
        // than the four handled cases are ignored.
        switch ((User.Message) message) {
            case SYNC_FAILED:
                Section section = (Section) arg;
                // Sync failures are matched by remote id, while the other events below use the
                // section's own matchesLink test.
                if (section != null && section.tocSection.remoteid.equals(sectionLink.remoteid)) {
                    // the change could not be synced, so the local follow state is flipped back
                    section.tocSection.isFollowingAuthor = sectionLink.isFollowingAuthor = !sectionLink.isFollowingAuthor;
                    FLToast.showError((FlipboardActivity) getContext(), getResources().getString(R.string.unable_to_sync_changes));
                }
                break;
            case SECTION_ADDED:
            case SECTION_REMOVED:
            case FOLLOWING_CHANGED:
                section = (Section) arg;
                if (section != null && section.matchesLink(sectionLink)) {
                    crossfadeIcons(section.isFollowed());
                }
                break;
        }
    }

    /**
     * True shows the icon (following), false shows the text. Both animations last zero time, so
     * the swap happens as soon as they run. The final visibility is set by the end listeners, not
     * by the alpha values.
     */
    private void crossfadeIcons(boolean showIcons) {
        final View showView = showIcons ? followIconView : followTextView;
        final View hideView = showIcons ? followTextView : followIconView;

        AlphaAnimation hideAnimation = new AlphaAnimation(1.0f, 0.0f);
        hideAnimation.setDuration(0);
        hideAnimation.setAnimationListener(new FollowButton$5(this, hideView));
        final AlphaAnimation showAnimation = new AlphaAnimation(0.0f, 1.0f);
        showAnimation.setDuration(0);
        showAnimation.setStartOffset(0);
        showAnimation.setAnimationListener(new FollowButton$6(this, showView));

        FlipboardManager.instance.runOnMainThread(new FollowButton$7(this, hideView, hideAnimation, showView, showAnimation));
    }

    /**
     * The cast holds because the icon is a direct child of this FrameLayout. Setting the params
     * again makes the new gravity take effect.
     */
    public final void centerIcon() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) followIconView.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        followIconView.setLayoutParams(layoutParams);
    }
}
