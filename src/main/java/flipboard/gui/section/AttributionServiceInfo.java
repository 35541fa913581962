/*
 * Renders one feed item as a card: an optional reason line and divider on top, a header with
 * avatar, author name, service icon and date, then subtitle, body text, the original author's row
 * and a row of like, comment, share and buy buttons. onFinishInflate must run first to find the
 * child views; bind then fills them, sets their visibility and builds the buttons. updateColors,
 * called from bind and setInverted, recolors text and hides the actions of Flipboard items.
 * onMeasure adds up the visible children and onLayout stacks them in the same order, so both must
 * agree on which views are shown.
 */
package flipboard.gui.section;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.activities.FlipboardActivity;
import flipboard.gui.FLButton;
import flipboard.gui.FLImageView;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLTextView;
import flipboard.io.UsageManagerV1;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;
import flipboard.service.HintManager;
import flipboard.service.Section;
import flipboard.usage.UsageEvent$SectionNavFrom;
import flipboard.usage.UsageEvent;
import flipboard.util.JavaUtil;
import flipboard.util.SocialHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/*
 * Attribution view showing an item's author, service, reason, text and action buttons.
 */
public class AttributionServiceInfo extends AttributionBase {
    /**
     * Set in bind only when a non-compact card shows a repost; the click handler falls back to its
     * sourceURL, and a non-null value keeps the body text hidden.
     */
    private FeedItem originalItem;

    private ImageView authorAvatar;
    private FLLabelTextView authorNameLabel;
    /**
     * The original author's avatar and name, laid out as one row by onLayout; assigned only in the
     * branch that also makes those two views visible.
     */
    private List<View> authorViews;

    /**
     * Set by updateColors once the buttons of a Flipboard item are hidden; bind reads it after
     * calling updateColors to decide the same-author collapse.
     */
    private boolean actionsHidden;

    public static int defaultWidth = 300;

    private FLLabelTextView dateLabel;
    private FLTextView subtitleText;
    private FLTextView bodyText;
    public FLTextView reasonTextField;
    public View reasonDivider;
    public FLTextView reply;

    /**
     * In compact mode bind shows the author even without a service item, skips the comment and buy
     * buttons and the original author row, lets the body run long and hides reply.
     */
    public boolean compact;

    /**
     * The context must be a FlipboardActivity, or the cast throws ClassCastException; actionViews
     * is created here so bind can append buttons to it.
     */
    public AttributionServiceInfo(final Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (FlipboardActivity) context;

        actionViews = new ArrayList<>();

        // Reads item, primaryItem and section, so it does useful work only after bind; nothing
        // happens when the bound item has no sourceURL.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item.sourceURL == null) {
                    return;
                }

                // Opens the primary item, unless it lacks a sourceURL and the original item has
                // one, in which case the original is opened.
                FeedItem itemToSend = primaryItem;
                if (itemToSend.sourceURL == null && originalItem != null && originalItem.sourceURL != null) {
                    itemToSend = originalItem;
                }
                if (section != null && itemToSend != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("source", UsageEvent$SectionNavFrom.layout.toString());
                    bundle.putString("originSectionIdentifier", section.tocSection.remoteid);
                    SocialHelper.openItem(getContext(), section, itemToSend, bundle);
                }
            }
        });
    }

    /**
     * The findViewById lookups run first; ButterKnife.inject then fills reasonTextField,
     * reasonDivider and reply, which bind, updateColors and onMeasure all read.
     */
    @Override protected void onFinishInflate() {
        super.onFinishInflate();

        avatar = (FLImageView) findViewById(R.id.magazine_avatar);
        authorName = (FLTextView) findViewById(R.id.attribution_author);
        serviceIcon = (FLImageView) findViewById(R.id.service_icon);
        dateLabel = (FLLabelTextView) findViewById(R.id.attribution_date);
        subtitleText = (FLTextView) findViewById(R.id.attribution_pretitle);
        bodyText = (FLTextView) findViewById(R.id.attribution_item_text);
        authorAvatar = (ImageView) findViewById(R.id.attribution_author_avatar);
        authorNameLabel = (FLLabelTextView) findViewById(R.id.attribution_author_name);

        ButterKnife.inject(this);
    }

    /*
     * Sets the model item to be displayed.
     */
    @Override public final void bind(final Section section, FeedItem albumItem) {
        // item keeps the album item while primaryItem is the one whose author, text and
        // permissions drive most of the card; the tag stores the album item on the view.
        this.item = albumItem;
        this.section = section;
        setTag(item);
        primaryItem = albumItem.getPrimaryItem();

        String dateText = null;
        if (albumItem.hideTimelineDate) {
            dateLabel.setVisibility(View.GONE);
        } else {
            // dateCreated is in seconds; multiplying by the long 1000L gives milliseconds without
            // int overflow, e.g. 1,500,000,000 s becomes 1,500,000,000,000 ms.
            dateText = JavaUtil.formatDate(getContext(), albumItem.dateCreated * 1000L).toString();
            dateLabel.setText(dateText);
            dateLabel.setVisibility(View.VISIBLE);
        }

        // The same bundle is passed with the reason, body and subtitle section links, so taps on
        // any of them carry this section's id and a magazine link type.
        Bundle sectionLinkPostNavigationClickValues = new Bundle();
        sectionLinkPostNavigationClickValues.putString("source", "sectionLink");
        sectionLinkPostNavigationClickValues.putString("originSectionIdentifier", section.tocSection.remoteid);
        sectionLinkPostNavigationClickValues.putString("linkType", "magazine");

        // Must come before the branch below, which hides the date when there is no service item
        // and the reason stayed hidden.
        setReasonField(sectionLinkPostNavigationClickValues);

        // A non-compact card without a service item keeps only the reason and date, and loses the
        // date too when no reason is shown.
        if (!albumItem.hasServiceItem() && !compact) {
            avatar.setVisibility(View.GONE);
            if (reasonTextField.getVisibility() == View.GONE) {
                dateLabel.setVisibility(View.GONE);
            }
        } else {
            // config comes from the primary item's social service and later decides the service
            // icon and whether sharing is offered.
            FeedItem original = primaryItem.getOriginal();
            ConfigService config = FlipboardManager.instance.getConfigService(primaryItem.socialServiceName());
            authorName.setVisibility(VISIBLE);

            FeedSectionLink authorSectionLink = albumItem.getAuthorSectionLink();
            // If we have an authorLink, use that as the avatar and name
            if (albumItem == primaryItem && authorSectionLink != null) {
                authorName.setText(authorSectionLink.title);
                if (authorSectionLink.image != null) {
                    avatar.setVisibility(View.VISIBLE);
                    avatar.setImage(authorSectionLink.image);
                } else {
                    avatar.setVisibility(View.GONE);
                }
                serviceIcon.setVisibility(View.GONE);
            } else {
                // A null primaryItem.service counts as not flipboard, as in setSubtitle().
                boolean isFLBoardItem = "flipboard".equals(primaryItem.service);
                // A repost outside compact mode, where the original differs from the primary item,
                // gets an extra row with the original author's avatar and name.
                if (!compact && original != primaryItem && !isFLBoardItem) {
                    originalItem = original;
                    authorNameLabel.setVisibility(VISIBLE);
                    authorNameLabel.setText(originalItem.getAuthorDisplayName());
                    authorAvatar.setVisibility(VISIBLE);
                    authorViews = Arrays.asList(authorAvatar, authorNameLabel);
                    config = FlipboardManager.instance.getConfigService(primaryItem.socialServiceName());
                }

                // Falls back to the bundled placeholder when the author has no image.
                if (primaryItem.authorImage != null && primaryItem.authorImage.getImage() != null) {
                    avatar.setImage(primaryItem.authorImage.getImage());
                } else {
                    avatar.setBitmap(R.drawable.social_placeholder);
                }

                authorName.setText(primaryItem.getAuthorDisplayName());

                // The service icon is hidden for googlereader and Flipboard items and whenever the
                // config or its icon32URL is missing.
                if ("googlereader".equals(primaryItem.service)
                        || isFLBoardItem
                        || config == null
                        || config.icon32URL == null) {
                    serviceIcon.setVisibility(View.GONE);
                } else {
                    serviceIcon.setImage(config.icon32URL);
                }
            }
            // Only an author link that has a remoteid makes the avatar clickable; the tap opens a
            // new Section built from that link.
            final FeedSectionLink link = primaryItem.getAuthorSectionLink();
            if (link != null && link.remoteid != null) {
                avatar.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("source", UsageEvent$SectionNavFrom.layout.toString());
                        bundle.putString("originSectionIdentifier", section.tocSection.remoteid);
                        SocialHelper.openSection(new Section(link), getContext(), bundle);
                    }
                });
            }

            //
            // Action buttons: like, comment, share
            //

            // Like
            if (primaryItem.canLike) {
                // Each button is inflated without a parent, added as a child and recorded in
                // actionViews, which onMeasure and onLayout treat as a single row.
                likeButton = (AttributionButtonWithText) inflate(activity, R.layout.attribution_button_with_text, null);
                likeButton.setId(R.id.attribution_menu_like);
                addView(likeButton);
                actionViews.add(likeButton);
                // The tag holds the primary item, so the click handler toggles the like on the
                // item this button was bound to.
                likeButton.setTag(primaryItem);
                likeButton.setOnClickListener(new OnClickListener() {
                    @Override public void onClick(View view) {
                        if (primaryItem.isFlipboardItem()) {
                            UsageManagerV1.instance.log("likeButtonTapped");
                        }
                        SocialHelper.toggleLike((FeedItem) view.getTag(), activity, section);
                        // updateColors runs again after the toggle so the card's colors are
                        // recomputed.
                        updateColors();
                    }
                });
            }

            // Comment
            if (primaryItem.canReply && !compact) {
                commentButton = (AttributionButtonWithText) inflate(activity, R.layout.attribution_button_with_text, null);
                commentButton.setId(R.id.attribution_menu_comment);
                addView(commentButton);
                actionViews.add(commentButton);
                commentButton.setTag(albumItem);
                commentButton.setOnClickListener(new OnClickListener() {
                    @Override public void onClick(View view) {
                        if (primaryItem.isFlipboardItem()) {
                            UsageManagerV1.instance.log("commentButtonTapped");
                        }
                        SocialHelper.showComments(primaryItem, section, activity, UsageEvent.SocialCardNavFrom.layout_button);
                    }
                });
            }

            // Share
            if (primaryItem.canShare(config)) {
                shareButton = (AttributionButtonWithText) inflate(activity, R.layout.attribution_button_with_text, null);
                shareButton.setId(R.id.attribution_menu_share);
                addView(shareButton);
                actionViews.add(shareButton);
                shareButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Shares the album item's sourceURL as plain text; EXTRA_TITLE and the
                        // chooser title use the album item's title, while EXTRA_SUBJECT uses the
                        // primary item's title.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        final String title = item.getTitle();
                        intent.putExtra(Intent.EXTRA_TITLE, title);
                        intent.putExtra(Intent.EXTRA_SUBJECT, primaryItem.getTitle());
                        intent.putExtra(Intent.EXTRA_TEXT, item.sourceURL);
                        intent.setType("text/plain");
                        activity.startActivity(Intent.createChooser(intent, title));
                        if (item.isFlipboardItem()) {
                            UsageManagerV1.instance.log("shareButtonTapped");
                        }
                    }
                });
            }

            // Buy
            if (albumItem.itemPrice != null && !compact) {
                // The price string becomes the button text; no click listener is set on this
                // button here.
                FLButton buyButton = (FLButton) inflate(activity, R.layout.attribution_buy_button, null);
                buyButton.setId(R.id.attribution_menu_buy);
                buyButton.setText(albumItem.itemPrice);
                addView(buyButton);
                actionViews.add(buyButton);
                buyButton.setTag(albumItem);
            }

            // Commentary
            if (primaryItem.canReply || primaryItem.canLike) {
                // Commentary is set only when the item allows replies or likes.
                setCommentary(primaryItem.commentary);
            }

            // Body text shows only for a card with no original-author row and non-empty plain
            // text; reply follows the body's visibility.
            String text = primaryItem.getPlainText();
            if (originalItem == null
                    && text != null && text.length() > 0) {
                if (compact) {
                    // A very large line limit lets compact cards show the whole text.
                    bodyText.setMaxLines(100000);
                }

                SocialHelper.setTextWithSectionLinks(bodyText, text, primaryItem.sectionLinks, null, sectionLinkPostNavigationClickValues);
                bodyText.setVisibility(VISIBLE);
                reply.setVisibility(VISIBLE);
            } else {
                bodyText.setVisibility(View.GONE);
                reply.setVisibility(View.GONE);
            }

            // Compact mode hides reply even when the body text is shown.
            if (compact) {
                reply.setVisibility(GONE);
            }

            setSubtitle(sectionLinkPostNavigationClickValues);
            if (compact && primaryItem.sectionLinks != null && primaryItem.sectionLinks.size() > 0) {
                for (FeedSectionLink sectionLink : primaryItem.sectionLinks) {
                    if (sectionLink.type != null && sectionLink.type.equals("author")) {
                        break;
                    }
                }
            }

            // Cleared once the views reflect the new item.
            needsRefresh = false;

            // Must run before the check below, because it is what sets actionsHidden for Flipboard
            // items.
            updateColors();

            // In a same-author section, a card with hidden actions drops the repeated avatar, and
            // the name too when there is no body text.
            if (section.isSameAuthor() && !compact && actionsHidden) {
                avatar.setVisibility(GONE);
                if (bodyText.getVisibility() == GONE) {
                    authorName.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * For Flipboard items, only the first magazine-type link is used, and it is shown as linked
     * subtitle text unless it points at the current section; if no magazine link exists,
     * subtitleText keeps its visibility.
     */
    void setSubtitle(Bundle sectionLinkPostNavigationClickValues) {
        if (primaryItem.service != null && primaryItem.service.equals("flipboard")
                && primaryItem.sectionLinks != null && primaryItem.sectionLinks.size() > 0) {
            for (FeedSectionLink subtitleLink : primaryItem.sectionLinks) {
                if (subtitleLink.type != null && subtitleLink.type.equals("magazine")) {
                    if (!section.matchesLink(subtitleLink)) {
                        subtitleText.setVisibility(VISIBLE);
                        String subtitleString = subtitleLink.title;
                        SocialHelper.setSectionLinkText(subtitleText, subtitleString, Collections.singletonList(subtitleLink), sectionLinkPostNavigationClickValues);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Uses only the first reason link and shows it unless it points at the current section; the
     * reason's own text is preferred, else the link's referringText. Without reason links the
     * field keeps its visibility, which bind reads right after.
     */
    public void setReasonField(Bundle sectionLinkPostNavigationClickValues) {
        if (item.reason != null && item.reason.sectionLinks != null && !item.reason.sectionLinks.isEmpty()) {
            String reasonString = item.reason.text;
            FeedSectionLink sectionLink = item.reason.sectionLinks.get(0);
            if (!section.matchesLink(sectionLink)) {
                reasonTextField.setVisibility(VISIBLE);
                if (reasonString == null) {
                    reasonString = sectionLink.referringText;
                }
                SocialHelper.setSectionLinkText(reasonTextField, reasonString, Collections.singletonList(sectionLink), sectionLinkPostNavigationClickValues);
            }
        }
    }

    /**
     * Does nothing, so a caller cannot turn on a top divider for this view.
     */
    @Override public void setDrawTopDivider(boolean draw) {
    }

    /**
     * Colors are recomputed only when the flag changes, but the background is set on every call.
     */
    @Override public void setInverted(boolean inverted) {
        if (inverted != this.inverted) {
            this.inverted = inverted;
            updateColors();
        }
        setBackgroundResource(inverted ? R.drawable.attribution_background : R.drawable.attribution_background_white);
    }

    /**
     * Hides every action button of a Flipboard item and sets actionsHidden; this method never
     * makes them visible again. Body, date and divider switch to the dark or light color variants
     * when inverted.
     */
    @Override protected final void updateColors() {
        super.updateColors();
        if (primaryItem.isFlipboardItem()) {
            for (View v : actionViews) {
                v.setVisibility(GONE);
            }
            actionsHidden = true;
        }
        bodyText.setTextColor(getResources().getColor(inverted ? R.color.text_dark : R.color.text_gray));
        dateLabel.setTextColor(getResources().getColor(inverted ? R.color.text_dark : R.color.text_gray));
        reasonDivider.setBackgroundColor(getResources().getColor(inverted ? R.color.item_divider_light : R.color.item_divider));
    }

    /**
     * Width is always the full spec size; height is the stacked text rows, at least the avatar
     * height plus padding, plus the reason block, one button row and a bottom padding.
     */
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        int totalHeight = 0;

        int maxHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (avatar.getVisibility() != GONE) {
            measureView(avatar);
        }
        if (serviceIcon.getVisibility() != GONE) {
            measureView(serviceIcon);
        }

        // The header row needs two gaps without a date and three with one.
        int dateTextWidth;
        int gap;
        if (dateLabel.getVisibility() == GONE) {
            dateTextWidth = 0;
            gap = this.gap * 2;
        } else {
            dateLabel.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.UNSPECIFIED));
            dateTextWidth = dateLabel.getMeasuredWidth();
            gap = this.gap * 3;
        }

        // Width left for the name, subtitle and other text in the header row, e.g. width 300,
        // avatar 40, icon 16, date 60, padding 8, gap 4 gives 300-40-16-60-32-12 = 140.
        int textWidth = width - avatar.getMeasuredWidth() - serviceIcon.getMeasuredWidth() - dateTextWidth - padding * 4 - gap;

        if (authorName.getVisibility() != GONE) {
            authorName.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.UNSPECIFIED));
            totalHeight += authorName.getMeasuredHeight() + padding;
        }

        if (subtitleText.getVisibility() != GONE) {
            subtitleText.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.UNSPECIFIED));
            totalHeight += subtitleText.getMeasuredHeight();
        }

        if (reply.getVisibility() != GONE) {
            reply.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.UNSPECIFIED));
        }

        if (bodyText.getVisibility() != GONE) {
            // Body text is sized beside the avatar and the reply view, so reply must be measured
            // first.
            int textAvailable = width - avatar.getMeasuredWidth() - padding * 4 - reply.getMeasuredWidth();
            bodyText.measure(MeasureSpec.makeMeasureSpec(textAvailable, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.UNSPECIFIED));
            totalHeight += bodyText.getMeasuredHeight();
        }

        if (authorAvatar.getVisibility() != GONE && authorNameLabel.getVisibility() != GONE) {
            authorAvatar.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.UNSPECIFIED));
            authorNameLabel.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.UNSPECIFIED));
            totalHeight += Math.max(authorNameLabel.getMeasuredHeight(), authorAvatar.getMeasuredHeight());
        }

        if (avatar.getVisibility() != GONE) {
            // The avatar sets a minimum content height, so a card with short text is still at
            // least the avatar height plus padding tall.
            totalHeight = Math.max(avatar.getMeasuredHeight() + padding, totalHeight);
        }

        if (reasonTextField.getVisibility() != GONE) {
            reasonTextField.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.UNSPECIFIED));
            // The divider shows only when other content sits under the reason; a reason on its own
            // gets just padding.
            if (totalHeight > 0) {
                reasonDivider.setVisibility(View.VISIBLE);
                reasonDivider.measure(MeasureSpec.makeMeasureSpec(width - 2 * padding, MeasureSpec.EXACTLY),
                                      MeasureSpec.makeMeasureSpec(getResources().getDimensionPixelSize(R.dimen.divider_size), MeasureSpec.EXACTLY));
                totalHeight += padding * 2 + reasonDivider.getMeasuredHeight();
            } else {
                reasonDivider.setVisibility(View.GONE);
                totalHeight += padding;
            }
            totalHeight += reasonTextField.getMeasuredHeight();
        }

        // A card showing only a date still reserves the date's height.
        if (totalHeight == 0 && dateLabel.getVisibility() != GONE) {
            totalHeight = dateLabel.getMeasuredHeight() + padding;
        }

        int defaultButtonHeight = getResources().getDimensionPixelSize(R.dimen.attribution_button_height);
        // buttons sit in one row, so only one button height is added
        int buttonHeight = 0;
        // Each visible button is forced to the same dimension height, so keeping the last one's
        // height is enough for the single row.
        for (View v : actionViews) {
            if (v.getVisibility() != GONE) {
                v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                          MeasureSpec.makeMeasureSpec(defaultButtonHeight, MeasureSpec.EXACTLY));
                buttonHeight = v.getMeasuredHeight();
            }
        }
        // The bottom padding is added only when there is content above the buttons.
        setMeasuredDimension(width, totalHeight + buttonHeight + (totalHeight > 0 ? padding : 0));
    }

    /**
     * Uses the sizes from onMeasure: reason and divider at the top, then the header row, then
     * subtitle, body, the original author row and the action row, with top moving down as each is
     * placed.
     */
    @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int avatarRight = padding + avatar.getMeasuredHeight();

        int top = padding;

        if (reasonTextField.getVisibility() != GONE) {
            reasonTextField.layout(padding, top, padding + reasonTextField.getMeasuredWidth(), top + reasonTextField.getMeasuredHeight());
            top += reasonTextField.getMeasuredHeight();
            if (reasonDivider.getVisibility() != GONE) {
                top += padding;
                reasonDivider.layout(padding, top, padding + reasonDivider.getMeasuredWidth(), top + reasonDivider.getMeasuredHeight());
                top += reasonDivider.getMeasuredHeight() + padding;
            }
        }

        if (avatar.getVisibility() != GONE) {
            avatar.layout(padding, top, avatarRight, top + avatar.getMeasuredWidth());
        }

        boolean hasHiddenActions = true;

        for (View v : actionViews) {
            if (v.getVisibility() != GONE) {
                hasHiddenActions = false;
                break;
            }
        }

        // With no visible actions and only the name beside the avatar, the name is centered on the
        // avatar, e.g. avatar 40 and name 20 move it down 10.
        if (hasHiddenActions) {
            if (avatar.getVisibility() != GONE && subtitleText.getVisibility() == GONE && bodyText.getVisibility() == GONE && authorAvatar.getVisibility() == GONE) {
                top += avatar.getMeasuredHeight() / 2 - authorName.getMeasuredHeight() / 2;
            }
        }

        int contentLeft = padding;
        if (avatar.getVisibility() != GONE) {
            contentLeft = avatarRight + padding;
        }

        int authorRight = contentLeft + authorName.getMeasuredWidth();
        authorName.layout(contentLeft, top, authorRight, top + authorName.getMeasuredHeight());

        int iconLeft = authorRight + gap;
        int iconRight = iconLeft + serviceIcon.getMeasuredWidth();
        if (serviceIcon.getVisibility() == GONE) {
            iconRight = authorRight;
        }
        // Centers the icon on the name's height; for name 20 and icon 16 it starts 2 pixels lower.
        int iconTop = (authorName.getMeasuredHeight() - serviceIcon.getMeasuredHeight()) / 2;
        serviceIcon.layout(iconLeft, top + iconTop, iconRight, top + iconTop + serviceIcon.getMeasuredHeight());

        if (dateLabel.getVisibility() != GONE) {
            int dateLabelRight = width - padding;
            int dateLabelTop = top;
            // When the reason has no divider, the date moves up to the top padding, level with the
            // reason line.
            if (reasonTextField.getVisibility() != GONE && reasonDivider.getVisibility() == GONE) {
                dateLabelTop = padding;
            }
            dateLabel.layout(dateLabelRight - dateLabel.getMeasuredWidth(), dateLabelTop, dateLabelRight, dateLabelTop + dateLabel.getMeasuredHeight());
        }

        // Content below continues from the name's bottom, so any centering offset applied above
        // carries through.
        top = authorName.getBottom();

        if (subtitleText.getVisibility() != GONE) {
            subtitleText.layout(contentLeft, top,
                                contentLeft + subtitleText.getMeasuredWidth(), top + subtitleText.getMeasuredHeight());
            top += subtitleText.getMeasuredHeight();
        }

        if (bodyText.getVisibility() != GONE) {
            bodyText.layout(contentLeft, top, contentLeft + bodyText.getMeasuredWidth(), top + bodyText.getMeasuredHeight());
            top += bodyText.getMeasuredHeight();
        }

        if (reply.getVisibility() != GONE) {
            // Reply is right-aligned with its bottom at the end of the body text.
            reply.layout(width - padding - reply.getMeasuredWidth(), top - reply.getMeasuredHeight(), width - padding, top);
        }

        if (authorAvatar.getVisibility() != GONE && authorNameLabel.getVisibility() != GONE) {
            top += layoutViews(contentLeft, top, authorViews);
        }
        // The action row starts one gap below the last text row.
        top += gap;
        layoutViews(contentLeft, top, actionViews);
    }

    /**
     * Hints anchor on the like and comment buttons, and only for Flipboard items.
     */
    @Override public final void showHints() {
        if (primaryItem.isFlipboardItem()) {
            HintManager.instance.showHint(likeButton, "likeButtonInlineActionHint");
            HintManager.instance.showHint(commentButton, "commentButtonInlineActionHint");
        }
    }

    /**
     * Sets the body's line limit; in compact mode bind applies its own very large limit.
     */
    public void setStatusMaxLines(int maxLines) {
        bodyText.setMaxLines(maxLines);
    }
}
