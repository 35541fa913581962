/*
 * Shows the action row under a feed item: flip, like and comment buttons, a related-topic tag, and
 * a line summing up comment, like and share counts. onFinishInflate injects the views and sets the
 * flip listener, so bind must come after inflation. bind sets the item and section, button
 * visibility, tinting and the topic tag. While the view is attached and the item's primary item is
 * from the "flipboard" service, the bar observes that primary item, asks FlipboardManager to fetch
 * its activity and redraws the count line from onCommentaryChanged; detaching removes the
 * observer. setInverted switches the colored elements between the normal and inverted palettes.
 */
package flipboard.gui.section.scrolling;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import butterknife.ButterKnife;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLCameleonImageView;
import flipboard.gui.FLRelativeLayout;
import flipboard.gui.FLTextView;
import flipboard.io.UsageManagerV1;
import flipboard.model.CommentaryResult;
import flipboard.model.CommentaryResult$Item;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.HasCommentaryItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.usage.UsageEvent;
import flipboard.usage.UsageEvent$FlipItemNavFrom;
import flipboard.usage.UsageEvent$SectionNavFrom;
import flipboard.util.AndroidUtil;
import flipboard.util.Format;
import flipboard.util.SocialHelper;
import flipboard.util.TopicHelper;

import java.util.ArrayList;
import java.util.List;

public class ItemActionBar extends FLRelativeLayout implements HasCommentaryItem.CommentaryChangedObserver {
	public FLCameleonImageView flipButton;
	public FLCameleonImageView likeButton;

	public FLCameleonImageView commentButton;
	public FLTextView relatedTopic;
	FLTextView activityText;
	/**
	 * Set by bind to the related topic, or null when the item has no section links.
	 * onTopicTagClick builds the section it opens from this value.
	 */
	FeedSectionLink topicSectionLink;

	/**
	 * False by default. updateButtons, updateTopicColors and setInverted read it to pick the
	 * palette.
	 */
	private boolean inverted;
	FeedItem item;
	/**
	 * Null until the first bind, and updateButtons does nothing while it is null. So a setInverted
	 * call before bind only recolors the topic tag and the activity text.
	 */
	private ConfigService configService;
    Section section;
    /**
     * Computed in bind. Read on attach and detach to decide whether to observe the primary item's
     * commentary.
     */
    private boolean primaryIsFlipboard;

    public ItemActionBar(Context context) {
        super(context);
    }

    public ItemActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
        // The flip button flips the item bind tags it with.
        flipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SocialHelper.flipItem((FlipboardActivity) getContext(), null, section, (FeedItem) v.getTag(), UsageEvent$FlipItemNavFrom.layout);
            }
        });
    }

    public void setInverted(boolean inverted) {
        // Returns without work when the flag is unchanged, so repeated calls with the same value
        // skip the recoloring.
        if (inverted != this.inverted) {
            this.inverted = inverted;
            updateButtons();
            updateTopicColors();
            activityText.setTextColor(getResources().getColor(inverted ? R.color.white : R.color.item_action_text));
        }
    }

	public final void bind(Section section, FeedItem item) {
		String service = item.socialServiceName();
        // An item with no social service name is treated as a Flipboard item: it gets the
        // Flipboard config and shows the like and comment buttons.
        if (service == null) {
            service = "flipboard";
        }

		configService = FlipboardManager.instance.getConfigService(service);
		flipButton.setTag(item);

		// Visibility is set in layers. The service decides first; then canShareLink sets the flip
		// button either way, while canLike and canReply can only hide. For example, a Flipboard
		// item with canLike false and canReply true ends with like GONE and comment VISIBLE.
		if (service.equals("flipboard")) {
			likeButton.setVisibility(VISIBLE);
			commentButton.setVisibility(VISIBLE);
		} else {
			likeButton.setVisibility(GONE);
			commentButton.setVisibility(GONE);
		}

		// The flip button is shown only for items whose link can be shared.
		if (!item.canShareLink) {
			flipButton.setVisibility(GONE);
		} else {
			flipButton.setVisibility(VISIBLE);
		}

		if (!item.canLike) {
			likeButton.setVisibility(GONE);
		}

		if (!item.canReply) {
			commentButton.setVisibility(GONE);
		}

		// item must be stored before updateButtons runs, because it reads item.isLiked().
		this.item = item;
        this.section = section;
		updateButtons();
        updateTopicColors();

		// When the item has no section links the topic tag is hidden.
		if (this.item.sectionLinks != null && !this.item.sectionLinks.isEmpty()) {
			topicSectionLink = TopicHelper.getRelatedTopic(this.item);
			// A null result from getRelatedTopic also hides the tag, even when the item has links.
			if (topicSectionLink != null) {
				relatedTopic.setText(topicSectionLink.title);
				relatedTopic.setVisibility(View.VISIBLE);
			} else {
				relatedTopic.setVisibility(View.GONE);
			}
		} else {
			topicSectionLink = null;
			relatedTopic.setVisibility(View.GONE);
		}

        // Only a primary item from the "flipboard" service gets its counts drawn here; for other
        // services bind leaves the activity line alone.
        String primaryService = item.getPrimaryItem().service;
        primaryIsFlipboard = primaryService != null && primaryService.equals("flipboard");
        if (primaryIsFlipboard) {
            updateCommentary(item.getPrimaryItem());
        }
	}

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The observer is added on attach and removed on detach, so a bar that is off screen gets
        // no commentary changes.
        if (primaryIsFlipboard) {
            item.getPrimaryItem().addObserver(this);
            FlipboardManager.instance.fetchActivity(item.getPrimaryItem());
            updateCommentary(item);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (primaryIsFlipboard) {
            item.getPrimaryItem().removeObserver(this);
        }
    }

    @Override
    public void onCommentaryChanged(HasCommentaryItem data) {
        updateCommentary(data);
    }

    /**
     * Builds up to three parts in a fixed order (comments, likes, shares), skipping any count of
     * zero, and joins them through the item_activity_format string.
     */
    private void updateCommentary(HasCommentaryItem item) {
        CommentaryResult$Item commentary = item.commentary;
        String activity = null;
        if (commentary != null) {
            List<String> activityStrings = new ArrayList<String>(3);
            String activityComment = formatCount(commentary.commentCount, R.string.comment_count_one, R.string.comment_count_many);
            if (activityComment != null) {
                activityStrings.add(activityComment);
            }
            String activityLiked = formatCount(commentary.likeCount, R.string.like_count_one, R.string.like_count_many);
            if (activityLiked != null) {
                activityStrings.add(activityLiked);
            }
            String activityInContacts = formatCount(commentary.shareCount, R.string.share_count_one, R.string.share_count_many);
            if (activityInContacts != null) {
                activityStrings.add(activityInContacts);
            }

            if (!activityStrings.isEmpty()) {
                activity = Format.format(getResources().getString(R.string.item_activity_format), activityStrings);
            }
        }

        // When there is no commentary or every count is zero, activity stays null. The line is
        // then hidden and the bar gets its bottom padding back; otherwise the bottom padding drops
        // to 0 under the visible line.
        if (activity == null) {
            activityText.setVisibility(GONE);
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getResources().getDimensionPixelOffset(R.dimen.item_action_bar_padding_bottom));
        } else {
            activityText.setVisibility(VISIBLE);
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), 0);
        }
        activityText.setText(activity);
    }

    private String formatCount(int count, int singularRes, int pluralRes) {
        // Returns null for zero or negative counts so the caller drops that part. Count 1 formats
        // the singular string with 1; count 5 formats the plural string with 5.
        if (count > 0) {
            final String suffix;
            if (count == 1) {
                suffix = getResources().getString(singularRes);
            } else {
                suffix = getResources().getString(pluralRes);
            }
            return Format.format(suffix, count);
        }
        return null;
    }

    private void updateTopicColors() {
        // row 0 holds text colors, row 1 backgrounds; column 0 is the inverted style
        relatedTopic.setTextColor(getResources().getColor(
                inverted ? FlipboardManager.topicTagResources[0][0] :
                FlipboardManager.topicTagResources[0][1]));
        relatedTopic.setBackgroundResource(inverted ?
                FlipboardManager.topicTagResources[1][0] : FlipboardManager.topicTagResources[1][1]);
    }

    final void onSocialLikeClick(View view) {
        UsageManagerV1.instance.logEventLocally("likeButtonTapped");
        SocialHelper.toggleLike(item, (FlipboardActivity) getContext(), section);
        // Refreshes the buttons right after the toggle, so the like tint follows item.isLiked().
        updateButtons();
    }

    final void onTopicTagClick(View view) {
        UsageManagerV1.instance.logEventLocally("topicButtonTapped");
        // Builds a new Section from the tag's link. If the user has no section with that remote
        // id, it is added first; then its intent is started with the source and origin extras.
        Section section = new Section(topicSectionLink);
        Bundle extras = new Bundle();
        extras.putString("source", UsageEvent$SectionNavFrom.topic_tag.name());
        // this.section is the section the bar was bound in, not the local topic section declared
        // above.
        extras.putString("originSectionIdentifier", this.section.tocSection.remoteid);
        if (FlipboardManager.instance.user.findSection(section.tocSection.remoteid) == null) {
            FlipboardManager.instance.user.addSection(section, null);
        }

        FlipboardActivity activity = (FlipboardActivity) getContext();
        activity.startActivity(section.getIntent(activity, extras));
    }

    final void updateButtons() {
		if (configService != null) {
			// Each drawable is reset before tinting. Only the like tint depends on state
			// (isLiked); the comment and flip buttons pass false.
			likeButton.setImageResource(R.drawable.action_like);
			AndroidUtil.tintSocialButton(likeButton, inverted, item.isLiked());

			commentButton.setImageResource(R.drawable.action_comment);
			AndroidUtil.tintSocialButton(commentButton, inverted, false);

			flipButton.setImageResource(R.drawable.action_flip);
			AndroidUtil.tintSocialButton(flipButton, inverted, false);
		}
	}

    /**
     * Reached from both the comment button and the activity text through the listeners set on
     * inflation.
     */
    public final void openComments() {
        UsageManagerV1.instance.logEventLocally("commentButtonTapped");
        SocialHelper.openSocialCard(item, section, (FlipboardActivity) getContext(), UsageEvent.SocialCardNavFrom.layout_button);
    }
}
