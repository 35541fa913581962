/*
 * Lays out one feed post card for phones inside a container the caller owns, choosing one of five
 * image placements from Layout. findViews must run first: it looks up the container's children,
 * inflates and adds the two attribution views and the action bar, and injects
 * publisherAttribution. bindItem then fills text, images and visibility from a FeedItem. measure
 * decides which attribution views show, picks a Layout through chooseLayout unless one was already
 * set, and sizes the children; layout then positions them from those measured sizes. The layout
 * choice and imageWidth persist across measure passes, so later passes reuse what the first pass
 * decided.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLButton;
import flipboard.gui.FLImageViewGroup;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLStaticTextView$BlockType;
import flipboard.gui.FLTextView;
import flipboard.gui.section.Attribution;
import flipboard.gui.section.AttributionPublisher;
import flipboard.gui.section.AttributionServiceInfo;
import flipboard.gui.section.AttributionSmall;
import flipboard.gui.section.scrolling.ItemActionBar;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.FlipboardManager;
import flipboard.service.HintManager;
import flipboard.service.Section;
import flipboard.usage.UsageEvent;
import flipboard.util.AndroidUtil;
import flipboard.util.SocialHelper;

import java.util.Collections;
import java.util.List;

public class PostItemPhone implements PostItemView$ItemLayout {
    /**
     * The constructor's Context is cast to FlipboardActivity, so any other Context type fails with
     * a ClassCastException at construction.
     */
    final FlipboardActivity activity;
    /**
     * The view group whose children this class measures and positions; measure and layout here
     * only handle the children, not the container's own size.
     */
    public final ViewGroup container;
    FLStaticTextView titleView;
    public FLStaticTextView excerptView;
    public FLImageViewGroup imageGroup;
    FLTextView sponsoredLabel;
    FLButton actionButton;
    FLLabelTextView imageAttributionView;
    AttributionSmall smallAttribution;
    Attribution attribution;
    View gradientView;
    View extraView;
    ItemActionBar actionBar;
    @InjectView(R.id.post_details)
    public AttributionPublisher publisherAttribution;
    /**
     * Stays null until setLayout runs, either from a caller or from the first measure pass.
     */
    public PostItemPhone.Layout layout;
    /**
     * Once true, measure no longer calls chooseLayout, so the first layout chosen sticks across
     * later passes.
     */
    public boolean layoutSet;
    /**
     * Read by chooseLayout, which forces FULL_BLEED when it is set, and by measure and layout,
     * which add the background stripe height above the service attribution.
     */
    private boolean hasSocialHeader;
    /**
     * Set only by bindItem, for an item that has an image attribution; nothing here clears it.
     */
    private boolean hasImageAttribution;
    /**
     * Pixel size of item_margin_medium, used as the gap unit for every spacing step in measure and
     * layout.
     */
    private int margin;
    FeedItem feedItem;
    Section section;
    /**
     * Captured in findViews so onPageOffsetChange can rebuild the image group with the same layout
     * params and background.
     */
    private ViewGroup.LayoutParams imageLayoutParams;
    private Drawable imageBackground;
    private boolean allowSocial;
    /**
     * When true, bindItem loads up to 4 croppable images, chooseLayout always returns IMAGE_TOP,
     * and measure shrinks the image's height limit by a 100dp overlap.
     */
    private boolean croppable = false;
    private boolean hasImage;
    /**
     * Starts true, matching images that bindItem has just set; onPageOffsetChange flips it so
     * images are released and rebuilt at most once per transition.
     */
    private boolean imageAttached = true;
    /**
     * Zero means no width is known yet. Once measure records the image group's width here, later
     * IMAGE_RIGHT and IMAGE_RIGHT_FULL_HEIGHT passes use it as the image width instead of
     * recomputing it.
     */
    private int imageWidth = 0;

    public PostItemPhone(Context context, ViewGroup container) {
        this.activity = (FlipboardActivity) context;
        this.container = container;
        margin = context.getResources().getDimensionPixelSize(R.dimen.item_margin_medium);
    }

    /**
     * Must run before bindItem and measure, because every other method reads the fields set here.
     * The three inflated views are added at the end of the container's child list.
     */
    @Override
    public final void findViews() {
        titleView = (FLStaticTextView) container.findViewById(R.id.item_post_headline_title_text_view);
        excerptView = (FLStaticTextView) container.findViewById(R.id.item_excerpt_view);
        imageGroup = (FLImageViewGroup) container.findViewById(R.id.item_image_view);
        sponsoredLabel = (FLTextView) container.findViewById(R.id.item_sponsored_label);
        actionButton = (FLButton) container.findViewById(R.id.item_action_button);
        // Taken from the group now in place, because onPageOffsetChange later swaps in a new group
        // and needs the first one's params and background.
        imageLayoutParams = imageGroup.getLayoutParams();
        imageBackground = imageGroup.getBackground();
        gradientView = container.findViewById(R.id.item_background_gradient);
        extraView = container.findViewById(R.id.item_black_rectangle);
        imageAttributionView = (FLLabelTextView) container.findViewById(R.id.item_image_attribution_view);

        // Inflated with no parent, so each view gets the container's default layout params when
        // addView attaches it.
        attribution = (AttributionServiceInfo) View.inflate(activity, R.layout.item_attribution, null);
        smallAttribution = (AttributionSmall) View.inflate(activity, R.layout.item_attribution_small, null);
        container.addView((View) attribution);
        container.addView(smallAttribution);
        actionBar = (ItemActionBar) View.inflate(activity, R.layout.sidebar_action_vertical, null);
        container.addView(actionBar);

        // Injection runs last, after the inflated views are added, so the lookup of post_details
        // also searches those views.
        ButterKnife.inject(this, container);
    }

    @Override
    public final void setHasSocialHeader(boolean hasSocialHeader) {
        this.hasSocialHeader = hasSocialHeader;
    }

    @Override
    public final void setAllowSocial(boolean allowSocial) {
        this.allowSocial = allowSocial;
    }

    @Override
    public final void setCroppable(boolean croppable) {
        this.croppable = croppable;
    }

    @Override
    public final void bindItem(final Section section, FeedItem feedItem) {
        this.feedItem = feedItem;
        this.section = section;

        String str = feedItem.getStrippedTitle();
        // A null stripped title hides the title view, and every later step skips measuring or
        // placing it.
        if (str != null) {
            titleView.setText(str);
        } else {
            titleView.setVisibility(View.GONE);
        }

        String excerpt;
        // Sponsored items show their subtitle as the excerpt, while other items use the stripped
        // excerpt text.
        if (feedItem.sponsored) {
            excerpt = feedItem.subtitle;
        } else {
            excerpt = feedItem.getStrippedExcerptText();
        }
        // If the excerpt is null, the primary item's text is used as a fallback.
        excerpt = excerpt == null ? feedItem.getPrimaryItem().getStrippedText() : excerpt;
        if (excerpt != null) {
            // Passes the item's language along with the text; an item with neither excerpt nor
            // primary-item text loses its excerpt view instead.
            excerptView.setTextWithLanguage(excerpt, feedItem.language);
        } else {
            excerptView.setVisibility(View.GONE);
        }
        if (feedItem.hasImage()) {
            // hasImage is read later by onPageOffsetChange to decide whether images may be
            // released and rebuilt.
            hasImage = true;
            if (feedItem.imageAttribution != null) {
                hasImageAttribution = true;
                // The attribution text is shown in upper case.
                imageAttributionView.setText(feedItem.imageAttribution.toUpperCase());
                imageAttributionView.setVisibility(View.VISIBLE);
            }
            List<Image> images;
            if (croppable) {
                // Asks for at most 4 images. Without croppable, a one-element list of the main
                // image is used.
                images = feedItem.getCroppableImages(4);
            } else {
                images = Collections.singletonList(feedItem.getImage());
            }
            // The size check matters for the croppable list, which can come back empty; the
            // one-element list always has size one.
            if (images.size() > 0) {
                imageGroup.setImages(images);
            }
        } else {
            // An item without an image hides the group here, but updateLayout shows it again for
            // any layout other than NO_IMAGE.
            imageGroup.setVisibility(View.GONE);
        }
        if (feedItem.sponsored) {
            // Sponsored items show the action button text and set the excerpt to the subtitle once
            // more, this time without the language, and hide both attribution views.
            actionButton.setText(feedItem.actionTitle);
            excerptView.setText(feedItem.subtitle);
            smallAttribution.setVisibility(View.GONE);
            attribution.setVisibility(View.GONE);
        } else {
            // Non-sponsored items bind the small attribution, the service attribution and the
            // action bar to this item and section.
            smallAttribution.setItem(section, feedItem);
            attribution.bind(section, feedItem);
            actionBar.bind(section, feedItem);
            smallAttribution.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the fields instead of the method's parameters, so the click opens the
                    // social card for whichever item was bound most recently.
                    SocialHelper.openSocialCard(PostItemPhone.this.feedItem, PostItemPhone.this.section, activity, UsageEvent.SocialCardNavFrom.layout_button);
                }
            });
            // Hidden here for non-sponsored items; updateLayout later sets both views from
            // feedItem.sponsored again.
            sponsoredLabel.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
        }

        publisherAttribution.setItem(section, feedItem);
        // Hides the publisher time span while the service attribution is visible, unless the item
        // hides its timeline date. This sees the visibility as it stands before measure, which can
        // change it later.
        if (attribution.getVisibility() == View.VISIBLE && !feedItem.hideTimelineDate) {
            publisherAttribution.setTimeSpanVisible(false);
        }
    }

    @Override
    public final FeedItem getItem() {
        return feedItem;
    }

    @Override
    public final int getImageWidth() {
        return imageWidth;
    }

    @Override
    public final void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    @Override
    public final PostItemPhone.Layout getLayout() {
        return layout;
    }

    /**
     * Marks the layout as chosen and applies it at once. It must run after bindItem, because
     * updateLayout reads feedItem.sponsored.
     */
    public final void setLayout(PostItemPhone.Layout layout) {
        this.layout = layout;
        this.layoutSet = true;

        updateLayout();
    }

    /**
     * Applies what depends only on the layout: which views are visible, inverted colours and title
     * colour. It then asks the container for a new layout pass.
     */
    private void updateLayout() {
        gradientView.setVisibility(layout == PostItemPhone.Layout.FULL_BLEED ? View.VISIBLE : View.GONE);
        excerptView.setVisibility(layout == PostItemPhone.Layout.FULL_BLEED ? View.GONE : View.VISIBLE);
        // Only visible attribution views are inverted; FULL_BLEED inverts them to suit the image
        // behind them.
        if (smallAttribution.getVisibility() == View.VISIBLE) {
            smallAttribution.setInverted(layout == PostItemPhone.Layout.FULL_BLEED);
        }
        if (attribution.getVisibility() == View.VISIBLE) {
            attribution.setInverted(layout == PostItemPhone.Layout.FULL_BLEED);
            actionBar.setInverted(layout == PostItemPhone.Layout.FULL_BLEED);
        }

        titleView.setTextColor(layout == PostItemPhone.Layout.FULL_BLEED ? container.getResources().getColor(R.color.white) : container.getResources().getColor(R.color.gray_medium));
        // Every layout except IMAGE_RIGHT clears the excerpt's blocked area. IMAGE_RIGHT hides the
        // image attribution label instead, because the inner test is always true on that path.
        if (layout != PostItemPhone.Layout.IMAGE_RIGHT) {
            excerptView.setBlockedArea(null, 0, 0);
        } else if (layout != PostItemPhone.Layout.IMAGE_RIGHT_FULL_HEIGHT) {
            imageAttributionView.setVisibility(View.GONE);
        }

        // NO_IMAGE hides the image group; any other layout makes it visible, whatever bindItem
        // set.
        imageGroup.setVisibility(layout == PostItemPhone.Layout.NO_IMAGE ? View.GONE : View.VISIBLE);
        sponsoredLabel.setVisibility(feedItem.sponsored ? View.VISIBLE : View.GONE);
        actionButton.setVisibility(feedItem.sponsored ? View.VISIBLE : View.GONE);

        // Requests a new measure and layout pass so the changed visibilities take effect.
        container.requestLayout();
    }

    @Override
    public final void measure(int widthMeasureSpec, int heightMeasureSpec) {
        int imageOriginalWidth = 0;
        int imageOriginalHeight = 0;
        // With no image, both original dimensions stay 0, which turns off the IMAGE_TOP image
        // sizing below.
        Image image = feedItem.getImage();
        if (image != null) {
            imageOriginalWidth = image.original_width;
        }
        if (image != null) {
            imageOriginalHeight = image.original_height;
        }
        int fullWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int fullHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        // width and height exclude the container padding and are used for the text views.
        // fullWidth and fullHeight include it and are used for the attribution views and the
        // full-bleed image.
        int width = fullWidth - container.getPaddingLeft() - container.getPaddingRight();
        int height = fullHeight - container.getPaddingTop() - container.getPaddingBottom();
        float pixelDensity = activity.getResources().getDisplayMetrics().density;
        float dHeightDP = (float) height;
        float dWidthDP = (float) width;
        // With a zero density the dp values stay equal to the pixel values, which avoids dividing
        // by zero.
        if (pixelDensity > 0.0F) {
            dHeightDP /= pixelDensity;
            dWidthDP /= pixelDensity;
        }
        // Shows the large attribution and the action bar only when the full height in dp is
        // greater than AttributionServiceInfo.defaultWidth and the content width is more than
        // 300dp. For example, at density 2 a 640 by 800 px spec with no padding gives 320dp wide
        // and 400dp high.
        boolean showAttribution = (int) ((float) fullHeight / pixelDensity) > AttributionServiceInfo.defaultWidth && dWidthDP > 300.0F;
        boolean isFactiva = "factiva".equals(feedItem.service);
        // Items from the factiva service keep the service attribution even when space is short,
        // but the action bar still follows showAttribution alone.
        if (!showAttribution && !isFactiva) {
            attribution.setVisibility(View.GONE);
        } else {
            attribution.setVisibility(View.VISIBLE);
            attribution.measure(View.MeasureSpec.makeMeasureSpec(fullWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        }
        // The action bar and small attribution are never shown together here. The small
        // attribution appears only when the bar is hidden and at least one of its primary or
        // secondary views is visible.
        if (showAttribution) {
            actionBar.setVisibility(View.VISIBLE);
            actionBar.measure(View.MeasureSpec.makeMeasureSpec(fullWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            smallAttribution.setVisibility(View.GONE);
        } else {
            actionBar.setVisibility(View.GONE);
            boolean hasSmallAttributionContent = smallAttribution.primaryView.getVisibility() == View.VISIBLE || smallAttribution.secondaryView.getVisibility() == View.VISIBLE;
            if (hasSmallAttributionContent) {
                smallAttribution.setVisibility(View.VISIBLE);
                smallAttribution.measure(View.MeasureSpec.makeMeasureSpec(fullWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            } else {
                smallAttribution.setVisibility(View.GONE);
            }
        }
        // Because && binds tighter than ||, this hides the publisher attribution when the content
        // is under 140dp high, or when the item has no referred-by items while the small
        // attribution shows. Nothing here shows it again.
        if (dHeightDP < 140.0F || !feedItem.hasReferredByItems() && smallAttribution.getVisibility() != View.GONE) {
            publisherAttribution.setVisibility(View.GONE);
        }
        // Starts from the full height, padding included, and shrinks as each view's height is
        // reserved.
        int remainingHeight = fullHeight;
        if (publisherAttribution.getVisibility() != View.GONE) {
            publisherAttribution.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            // Reserves the publisher attribution plus one margin below it.
            remainingHeight = fullHeight - (publisherAttribution.getMeasuredHeight() + margin);
        }

        if (sponsoredLabel.getVisibility() != View.GONE) {
            // On the first pass layout can still be null, which matches none of these layouts, so
            // the label keeps its own padding.
            if (layout == PostItemPhone.Layout.IMAGE_RIGHT || layout == PostItemPhone.Layout.NO_IMAGE
                    || layout == PostItemPhone.Layout.IMAGE_RIGHT_FULL_HEIGHT) {
                int padding = container.getResources().getDimensionPixelSize(R.dimen.item_sponsoredlabel_padding);
                sponsoredLabel.setPadding(padding, padding, padding, padding);
            }
            // UNSPECIFIED specs let the label and button take their natural size.
            sponsoredLabel.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        }

        // When the action button shows, only its height is reserved; the attribution views'
        // heights are reserved only when the button is gone.
        if (actionButton.getVisibility() != View.GONE) {
            actionButton.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            remainingHeight -= actionButton.getMeasuredHeight();
        } else {
            if (smallAttribution.getVisibility() != View.GONE) {
                remainingHeight -= smallAttribution.getMeasuredHeight();
            }
            if (attribution.getVisibility() != View.GONE) {
                remainingHeight -= attribution.getMeasuredHeight();
            }
            if (actionBar.getVisibility() != View.GONE) {
                remainingHeight -= actionBar.getMeasuredHeight();
            }
        }
        // The first pass picks the layout from the content width and the height left after
        // reservations. setLayout then sets layoutSet, so later passes keep that layout.
        if (!layoutSet) {
            setLayout(chooseLayout(width, remainingHeight, feedItem, hasSocialHeader, allowSocial, croppable));
            updateLayout();
        }

        // Inverts the attribution views again for FULL_BLEED, because the visibility changes above
        // may have come after updateLayout ran.
        if (layout == PostItemPhone.Layout.FULL_BLEED) {
            gradientView.setVisibility(View.VISIBLE);
            if (smallAttribution.getVisibility() != View.GONE) {
                smallAttribution.setInverted(true);
            }
            if (attribution.getVisibility() != View.GONE) {
                attribution.setInverted(true);
            }
            if (actionBar.getVisibility() != View.GONE) {
                actionBar.setInverted(true);
            }
            titleView.setTextColor(container.getResources().getColor(R.color.white));
        }
        // These two layouts also give up the top padding, clamped at zero.
        if (layout == PostItemPhone.Layout.NO_IMAGE || layout == PostItemPhone.Layout.IMAGE_RIGHT) {
            remainingHeight = Math.max(0, remainingHeight - container.getPaddingTop());
        }

        // IMAGE_TOP sizes its image here, and only for an image with a known positive width.
        if (imageOriginalWidth > 0 && layout == PostItemPhone.Layout.IMAGE_TOP) {
            if (hasImageAttribution) {
                // The label gets at most half the remaining height, and its height is taken before
                // the image is sized.
                imageAttributionView.measure(
                        View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(remainingHeight / 2, View.MeasureSpec.AT_MOST));
                remainingHeight = Math.max(0, remainingHeight - imageAttributionView.getMeasuredHeight());
            }
            // A croppable image leaves 100dp of overlap unused. For example, at density 3 that is
            // 300 px, so 1200 px remaining allows an image at most 900 px high.
            int overlap = (int) (100.0F * pixelDensity);
            int imageMaxHeight = croppable ? remainingHeight - overlap : remainingHeight;
            imageGroup.measure(
                    View.MeasureSpec.makeMeasureSpec(fullWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(imageMaxHeight, View.MeasureSpec.AT_MOST));
            // A label wider than the image is measured again at the image's width, keeping its
            // height exact.
            if (imageAttributionView.getMeasuredWidth() > imageGroup.getMeasuredWidth()) {
                imageAttributionView.measure(
                        View.MeasureSpec.makeMeasureSpec(imageGroup.getMeasuredWidth(), View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(imageAttributionView.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
            }
            remainingHeight = Math.max(0, remainingHeight - imageGroup.getMeasuredHeight());
        }

        // Uses the raw title's length, not the stripped title, when picking a size.
        int titleLength = 0;
        if (feedItem.title != null) {
            titleLength = feedItem.title.length();
        }

        // For IMAGE_TOP, this is the content height minus the image's height in dp; other layouts
        // use the whole content height.
        float heightBelowImageDp = dHeightDP;
        if (layout == PostItemPhone.Layout.IMAGE_TOP) {
            heightBelowImageDp = dHeightDP - (float) imageGroup.getMeasuredHeight() / pixelDensity;
        }

        // Picks the first size that matches, from tiny to xlarge. For example, NO_IMAGE at 360 by
        // 400dp with an 80-character title is not small (360 is at least 300, 400 at least 250, 80
        // at most 100) and not xlarge (360 is not over 500), so it gets large.
        if (layout != PostItemPhone.Layout.NO_IMAGE && (dWidthDP < 300.0F || heightBelowImageDp < 130.0F)) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.item_titletext_size_tiny));
        } else if (dWidthDP < 300.0F || dHeightDP < 250.0F || titleLength > 100) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.item_titletext_size_small));
        } else if (dWidthDP > 500.0F && dHeightDP > 250.0F && titleLength < 60) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.item_titletext_size_xlarge));
        } else {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.item_titletext_size_large));
        }

        if (layout == PostItemPhone.Layout.FULL_BLEED) {
            // The full-bleed image fills the whole spec exactly, padding included.
            imageGroup.measure(
                    View.MeasureSpec.makeMeasureSpec(fullWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(fullHeight, View.MeasureSpec.EXACTLY));

            // The rectangle covers the service attribution, the stripe when there is a social
            // header, and six margins. For example, 120 + 30 + 6×10 = 210 px.
            int extraRectangleHeight = 0;
            if (attribution.getVisibility() != View.GONE) {
                extraRectangleHeight += attribution.getMeasuredHeight();
                if (hasSocialHeader) {
                    extraRectangleHeight += container.getResources().getDimensionPixelSize(R.dimen.background_stripe_height);
                }
            }
            if (extraRectangleHeight > 0) {
                extraRectangleHeight += margin * 6;
                extraView.setVisibility(View.VISIBLE);
                extraView.measure(
                        View.MeasureSpec.makeMeasureSpec(imageGroup.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(extraRectangleHeight, View.MeasureSpec.EXACTLY));
            } else {
                extraView.setVisibility(View.GONE);
            }

            if (titleView.getVisibility() == View.VISIBLE) {
                titleView.measure(
                        View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(remainingHeight, View.MeasureSpec.AT_MOST));
                remainingHeight = Math.max(0, remainingHeight - titleView.getMeasuredHeight());
            }

            // The gradient spans the title, six margins and any visible small attribution or
            // action bar; layout anchors it to the bottom of the image.
            int gradientHeight = titleView.getMeasuredHeight() + margin * 6;
            if (smallAttribution.getVisibility() != View.GONE) {
                gradientHeight += smallAttribution.getMeasuredHeight();
            }
            if (actionBar.getVisibility() != View.GONE) {
                gradientHeight += actionBar.getMeasuredHeight();
            }
            gradientView.measure(
                    View.MeasureSpec.makeMeasureSpec(imageGroup.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(gradientHeight, View.MeasureSpec.EXACTLY));
        } else if (titleView.getVisibility() == View.VISIBLE && layout != PostItemPhone.Layout.IMAGE_RIGHT_FULL_HEIGHT) {
            // IMAGE_RIGHT_FULL_HEIGHT skips this step because it measures its title later, in the
            // narrower column beside the image.
            titleView.measure(
                    View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(remainingHeight, View.MeasureSpec.AT_MOST));
            remainingHeight = Math.max(0, remainingHeight - titleView.getMeasuredHeight());
        }
        // Leaves one margin below the title.
        remainingHeight = Math.max(0, remainingHeight - margin);
        if (layout == PostItemPhone.Layout.IMAGE_RIGHT) {
            // The image's height when scaled to half the content width, with the integers
            // evaluated left to right. For example, width 600 and an 800 by 600 original give
            // 300×600/800 = 225.
            int maxImageHeight = width / 2 * imageOriginalHeight / imageOriginalWidth;
            int maxImageContentHeight;
            // When that height is taller than the content height less one margin, the width is
            // scaled down to fit instead. For example, 150 px available with an 800 by 600
            // original gives 150×800/600 = 200 px wide.
            if (maxImageHeight > (maxImageContentHeight = Math.max(0, remainingHeight - margin))) {
                int maxImageWidth = maxImageContentHeight * imageOriginalWidth / imageOriginalHeight;
                if (imageWidth != 0) {
                    maxImageWidth = imageWidth;
                }
                // An image 100 px wide or less is measured to zero by zero instead.
                if (maxImageWidth > 100) {
                    int attributionHeight = 0;
                    // The label is measured first, and its height is taken out of the image's
                    // exact height so both fit in the content height.
                    if (hasImageAttribution) {
                        imageAttributionView.measure(
                                View.MeasureSpec.makeMeasureSpec(maxImageWidth, View.MeasureSpec.AT_MOST),
                                View.MeasureSpec.makeMeasureSpec(maxImageContentHeight, View.MeasureSpec.AT_MOST));
                        attributionHeight += imageAttributionView.getMeasuredHeight();
                    }
                    imageGroup.measure(
                            View.MeasureSpec.makeMeasureSpec(maxImageWidth, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(maxImageContentHeight - attributionHeight, View.MeasureSpec.EXACTLY));
                    // Records the width so later passes use it exactly.
                    imageWidth = imageGroup.getMeasuredWidth();
                } else {
                    imageGroup.measure(
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY));
                }
            } else {
                // Here the half-width height fits. The image is at most half the content width, or
                // exactly the stored width, and exactly maxImageHeight high less any label height.
                int imageMeasuredWidth = width / 2;
                int imageWidthMode;
                if (imageWidth != 0) {
                    imageMeasuredWidth = imageWidth;
                    imageWidthMode = View.MeasureSpec.EXACTLY;
                } else {
                    imageWidthMode = View.MeasureSpec.AT_MOST;
                }
                if (hasImageAttribution) {
                    imageAttributionView.measure(
                            View.MeasureSpec.makeMeasureSpec(imageMeasuredWidth, View.MeasureSpec.AT_MOST),
                            View.MeasureSpec.makeMeasureSpec(maxImageHeight, View.MeasureSpec.AT_MOST));
                }
                imageGroup.measure(
                        View.MeasureSpec.makeMeasureSpec(imageMeasuredWidth, imageWidthMode),
                        View.MeasureSpec.makeMeasureSpec(hasImageAttribution ? maxImageHeight - imageAttributionView.getMeasuredHeight() : maxImageHeight, View.MeasureSpec.EXACTLY));
                imageWidth = imageGroup.getMeasuredWidth();
                // A label wider than the image is measured again at the image's width.
                if (hasImageAttribution && imageAttributionView.getMeasuredWidth() > imageGroup.getMeasuredWidth()) {
                    imageAttributionView.measure(
                            View.MeasureSpec.makeMeasureSpec(imageGroup.getMeasuredWidth(), View.MeasureSpec.AT_MOST),
                            View.MeasureSpec.makeMeasureSpec(maxImageHeight, View.MeasureSpec.AT_MOST));
                }
            }
            if (excerptView.getVisibility() == View.VISIBLE) {
                // The blocked height is the image plus one margin and its label, less the
                // publisher attribution row. In layout the image starts level with that row, while
                // the excerpt starts below it.
                int excerptMaxHeight = imageGroup.getMeasuredHeight() + margin;
                if (hasImageAttribution) {
                    excerptMaxHeight += imageAttributionView.getMeasuredHeight();
                }
                if (publisherAttribution.getVisibility() != View.GONE) {
                    excerptMaxHeight -= publisherAttribution.getMeasuredHeight() + margin;
                }
                // the excerpt wraps around the image in the top right corner
                excerptView.setBlockedArea(FLStaticTextView$BlockType.TOP_RIGHT, width - imageGroup.getMeasuredWidth() - margin, excerptMaxHeight);
                // The excerpt takes the full content width and wraps its text around the blocked
                // corner.
                excerptView.measure(
                        View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(maxImageContentHeight, View.MeasureSpec.AT_MOST));
            }
            if (layout == PostItemPhone.Layout.IMAGE_RIGHT && publisherAttribution.getVisibility() != View.GONE) {
                // Narrows the publisher attribution to the space beside the image, the full width
                // less the image and three margins, keeping the height it already has.
                publisherAttribution.measure(
                        View.MeasureSpec.makeMeasureSpec(fullWidth - imageGroup.getMeasuredWidth() - 3 * margin, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(publisherAttribution.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
            }
        } else {
            // Takes the attribution views' heights off the content height, so the image can run
            // the full height of what is left.
            if (layout == PostItemPhone.Layout.IMAGE_RIGHT_FULL_HEIGHT) {
                if (smallAttribution.getVisibility() != View.GONE) {
                    height -= smallAttribution.getMeasuredHeight();
                }
                if (attribution.getVisibility() != View.GONE) {
                    height -= attribution.getMeasuredHeight();
                }
                if (actionBar.getVisibility() != View.GONE) {
                    height -= actionBar.getMeasuredHeight();
                }
                image = feedItem.getImage();
                // The smaller of the aspect-scaled width and two fifths of the content width. For
                // example, height 500 with a 400 by 800 original gives 250; width 700 gives 280,
                // so 250 is used.
                int maxImageWidth = Math.min(height * image.original_width / image.original_height, width * 2 / 5);
                int imageWidthMode;
                if (imageWidth != 0) {
                    maxImageWidth = imageWidth;
                    imageWidthMode = View.MeasureSpec.EXACTLY;
                } else {
                    imageWidthMode = View.MeasureSpec.AT_MOST;
                }
                // As in IMAGE_RIGHT, an image 100 px wide or less is measured to zero.
                if (maxImageWidth > 100) {
                    imageGroup.measure(
                            View.MeasureSpec.makeMeasureSpec(maxImageWidth, imageWidthMode),
                            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
                } else {
                    imageGroup.measure(
                            View.MeasureSpec.makeMeasureSpec(0, imageWidthMode),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY));
                }
                imageWidth = imageGroup.getMeasuredWidth();
                // Uses the tiny title when the space left beside the image is under 300 or less
                // than 130dp remains below the image, replacing the size chosen above.
                if ((int) (dWidthDP - (float) imageWidth - margin) < 300 || heightBelowImageDp < 130.0F) {
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.item_titletext_size_tiny));
                }
                // From here on, width is the text column left of the image, and both the title and
                // the excerpt are measured against it.
                width = width - (imageGroup.getMeasuredWidth() + margin);
                if (titleView.getVisibility() == View.VISIBLE) {
                    titleView.measure(
                            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                            View.MeasureSpec.makeMeasureSpec(remainingHeight, View.MeasureSpec.AT_MOST));
                    remainingHeight = Math.max(0, remainingHeight - titleView.getMeasuredHeight());
                }
                if (publisherAttribution.getVisibility() != View.GONE) {
                    // Sized to the text column: the full width less the image and three margins,
                    // keeping the measured height.
                    publisherAttribution.measure(
                            View.MeasureSpec.makeMeasureSpec(fullWidth - imageWidth - margin * 3, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(publisherAttribution.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
                }
            }
            // The excerpt gets whatever height is left after one more margin; FULL_BLEED hides it,
            // so it is skipped there.
            remainingHeight = Math.max(0, remainingHeight - margin);
            if (excerptView.getVisibility() == View.VISIBLE) {
                excerptView.measure(
                        View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(remainingHeight, View.MeasureSpec.AT_MOST));
            }
        }
    }

    @Override
    public final void layout(int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        int paddingLeft = container.getPaddingLeft();
        int paddingRight = container.getPaddingRight();
        int paddingTop = container.getPaddingTop();

        // bottomSection tracks the top edge of the views stacked along the bottom.
        int bottomSection;
        if (smallAttribution.getVisibility() != View.GONE) {
            bottomSection = height - smallAttribution.getMeasuredHeight();
            // The small attribution sits flush with the bottom edge.
            smallAttribution.layout(0, bottomSection, smallAttribution.getMeasuredWidth(), height);
        } else {
            bottomSection = height;
        }
        if (attribution.getVisibility() != View.GONE) {
            int serviceInfoTop = 0;
            // With a social header, the service attribution starts below the background stripe.
            if (hasSocialHeader) {
                serviceInfoTop += container.getResources().getDimensionPixelSize(R.dimen.background_stripe_height);
            }
            attribution.layout(0, serviceInfoTop, attribution.getMeasuredWidth(), serviceInfoTop + attribution.getMeasuredHeight());
        }
        if (actionBar.getVisibility() != View.GONE) {
            // The action bar is stacked directly above the small attribution, and bottomSection
            // moves up to its top.
            bottomSection -= actionBar.getMeasuredHeight();
            actionBar.layout(0, bottomSection, actionBar.getMeasuredWidth(), height);
        }
        // IMAGE_TOP stacks everything downward: the image below the service attribution, then the
        // image label, a margin, the title, the publisher attribution and the excerpt.
        if (layout == PostItemPhone.Layout.IMAGE_TOP) {
            int imageVerticalPosition = 0;
            if (attribution.getVisibility() != View.GONE) {
                imageVerticalPosition += attribution.getMeasuredHeight();
            }
            imageGroup.layout(
                    0, imageVerticalPosition,
                    imageGroup.getMeasuredWidth(), imageVerticalPosition + imageGroup.getMeasuredHeight());
            // The sponsored label overlays the image's top-left corner.
            if (sponsoredLabel.getVisibility() != View.GONE) {
                sponsoredLabel.layout(
                        0, imageVerticalPosition,
                        sponsoredLabel.getMeasuredWidth(), imageVerticalPosition + sponsoredLabel.getMeasuredHeight());
            }
            imageVerticalPosition += imageGroup.getMeasuredHeight();
            if (hasImageAttribution) {
                // The label is right-aligned under the image and inset by the left padding.
                imageAttributionView.layout(
                        imageGroup.getMeasuredWidth() - imageAttributionView.getMeasuredWidth() - container.getPaddingLeft(), imageVerticalPosition,
                        imageGroup.getMeasuredWidth() - imageAttributionView.getMeasuredWidth() - container.getPaddingLeft() + imageAttributionView.getMeasuredWidth(), imageVerticalPosition + imageAttributionView.getMeasuredHeight());
                imageVerticalPosition += imageAttributionView.getMeasuredHeight();
            }
            imageVerticalPosition += margin;
            if (titleView.getVisibility() == View.VISIBLE) {
                titleView.layout(
                        paddingLeft, imageVerticalPosition,
                        paddingLeft + titleView.getMeasuredWidth(), imageVerticalPosition + titleView.getMeasuredHeight());
                imageVerticalPosition += titleView.getMeasuredHeight() + margin;
            }
            if (publisherAttribution.getVisibility() != View.GONE) {
                publisherAttribution.layout(
                        paddingLeft, imageVerticalPosition,
                        paddingLeft + publisherAttribution.getMeasuredWidth(), imageVerticalPosition + publisherAttribution.getMeasuredHeight());
                imageVerticalPosition += publisherAttribution.getMeasuredHeight() + margin;
            }
            if (excerptView.getVisibility() == View.VISIBLE) {
                excerptView.layout(
                        paddingLeft, imageVerticalPosition,
                        paddingLeft + excerptView.getMeasuredWidth(), imageVerticalPosition + excerptView.getMeasuredHeight());
                imageVerticalPosition += excerptView.getMeasuredHeight();
            }
            if (actionButton.getVisibility() != View.GONE) {
                // The button is centred across the width and in the space left below the excerpt.
                // For example, height 800, content ending at 600 and an 80 px button give a top of
                // 600 + 60 = 660.
                actionButton.layout(
                        (width - actionButton.getMeasuredWidth()) / 2, imageVerticalPosition + (height - imageVerticalPosition - actionButton.getMeasuredHeight()) / 2,
                        (width - actionButton.getMeasuredWidth()) / 2 + actionButton.getMeasuredWidth(), height - (height - imageVerticalPosition - actionButton.getMeasuredHeight()) / 2);
            }
        } else if (layout == PostItemPhone.Layout.FULL_BLEED) {
            // FULL_BLEED puts the image at the origin, the extra rectangle over its top, and the
            // gradient along its bottom. The title is placed upward from there.
            imageGroup.layout(
                    0, 0,
                    imageGroup.getMeasuredWidth(), imageGroup.getMeasuredHeight());
            if (extraView.getVisibility() != View.GONE) {
                extraView.layout(
                        0, 0,
                        0 + extraView.getMeasuredWidth(), 0 + extraView.getMeasuredHeight());
            }
            int flipButtonRectangleHeight = imageGroup.getMeasuredHeight();

            int flipButtonRectangleY = (flipButtonRectangleHeight - gradientView.getMeasuredHeight());
            gradientView.layout(
                    0, flipButtonRectangleY,
                    0 + imageGroup.getMeasuredWidth(), flipButtonRectangleHeight);

            // Works upward from one margin above the image's bottom: the image label's top goes
            // there, and the position then moves up by the label's height.
            flipButtonRectangleHeight -= this.margin;
            if (hasImageAttribution) {
                imageAttributionView.layout(
                        paddingLeft + imageGroup.getMeasuredWidth() - imageAttributionView.getMeasuredWidth(), flipButtonRectangleHeight,
                        paddingLeft + imageGroup.getMeasuredWidth() - imageAttributionView.getMeasuredWidth() + imageAttributionView.getMeasuredWidth(), flipButtonRectangleHeight + imageAttributionView.getMeasuredHeight());
                flipButtonRectangleHeight -= imageAttributionView.getMeasuredHeight();
            }
            if (titleView.getVisibility() == View.VISIBLE) {
                // When the small attribution is gone or collapsed, the title's bottom sits one
                // margin above bottomSection. Otherwise it sits directly above the image label
                // position.
                if (smallAttribution.getVisibility() == View.GONE || smallAttribution.collapsed) {
                    flipButtonRectangleHeight = bottomSection - this.margin;
                    flipButtonRectangleHeight -= titleView.getMeasuredHeight();
                } else {
                    flipButtonRectangleHeight -= titleView.getMeasuredHeight();
                }
                titleView.layout(
                        paddingLeft, flipButtonRectangleHeight,
                        paddingLeft + titleView.getMeasuredWidth(), flipButtonRectangleHeight + titleView.getMeasuredHeight());
            }
            flipButtonRectangleHeight = imageGroup.getMeasuredHeight();
        } else if (layout != PostItemPhone.Layout.IMAGE_RIGHT && layout != PostItemPhone.Layout.NO_IMAGE) {
            // This branch is reached by IMAGE_RIGHT_FULL_HEIGHT or a layout not yet chosen, and
            // only IMAGE_RIGHT_FULL_HEIGHT places anything.
            if (layout == PostItemPhone.Layout.IMAGE_RIGHT_FULL_HEIGHT) {
                if (attribution.getVisibility() != View.GONE) {
                    // Content starts below the service attribution, with no stripe offset on this
                    // path.
                    paddingTop += attribution.getMeasuredHeight();
                }
                // The image's right edge is one margin in from right, and it runs down from the
                // content top for its measured height.
                int imageRight = right - this.margin;
                int imageLeft = imageRight - imageGroup.getMeasuredWidth();
                int imageBottom = paddingTop + imageGroup.getMeasuredHeight();
                imageGroup.layout(imageLeft, paddingTop, imageRight, imageBottom);
                titleView.layout(
                        paddingLeft, paddingTop,
                        paddingLeft + titleView.getMeasuredWidth(), paddingTop + titleView.getMeasuredHeight());
                // The publisher attribution and the excerpt follow the title down the left column,
                // one margin apart.
                int textTop = paddingTop + titleView.getMeasuredHeight() + this.margin;
                if (publisherAttribution.getVisibility() != View.GONE) {
                    publisherAttribution.layout(
                            paddingLeft, textTop,
                            paddingLeft + publisherAttribution.getMeasuredWidth(), textTop + publisherAttribution.getMeasuredHeight());
                    textTop += publisherAttribution.getMeasuredHeight() + this.margin;
                }
                int excerptBottom = textTop + excerptView.getMeasuredHeight();
                excerptView.layout(
                        paddingLeft, textTop,
                        paddingLeft + excerptView.getMeasuredWidth(), excerptBottom);
                if (sponsoredLabel.getVisibility() != View.GONE) {
                    // The sponsored label overlays the image's top-left corner.
                    sponsoredLabel.layout(
                            imageLeft, paddingTop,
                            imageLeft + sponsoredLabel.getMeasuredWidth(), paddingTop + sponsoredLabel.getMeasuredHeight());
                }
                if (actionButton.getVisibility() != View.GONE) {
                    // center the button below whichever column ends higher
                    boolean excerptBelowImage = excerptBottom > imageBottom;
                    // For example, an excerpt ending at 500 below an image ending at 400 centres
                    // the button under the image column, from imageLeft to right.
                    int buttonAreaTop = excerptBelowImage ? imageBottom : excerptBottom;
                    int buttonTop = buttonAreaTop + (height - buttonAreaTop - actionButton.getMeasuredHeight()) / 2;
                    int buttonAreaLeft = excerptBelowImage ? imageLeft : left;
                    int buttonAreaRight = excerptBelowImage ? right : imageLeft;
                    int offsetX = (buttonAreaRight - buttonAreaLeft - actionButton.getMeasuredWidth()) / 2;
                    actionButton.layout(
                            buttonAreaLeft + offsetX, buttonTop,
                            buttonAreaLeft + offsetX + actionButton.getMeasuredWidth(), buttonTop + actionButton.getMeasuredHeight());
                }
            }
        } else {
            // IMAGE_RIGHT and NO_IMAGE work bottom-up: the bottom stack is taken off the height,
            // then the action button sits one margin above what remains.
            if (smallAttribution.getVisibility() != View.GONE) {
                height -= smallAttribution.getMeasuredHeight();
            }
            if (actionBar.getVisibility() != View.GONE) {
                height -= actionBar.getMeasuredHeight();
            }
            if (actionButton.getVisibility() != View.GONE) {
                int flipButtonBottom = height - this.margin;
                int offsetX = (width - actionButton.getMeasuredWidth()) / 2;
                int flipButtonTop = flipButtonBottom - actionButton.getMeasuredHeight();
                actionButton.layout(offsetX, flipButtonTop, offsetX + actionButton.getMeasuredWidth(), flipButtonBottom);
                height = flipButtonTop - this.margin;
            }
            // textTop is where the columns would start: one margin plus the service attribution
            // and the title with its margin.
            int textTop = margin;
            if (attribution.getVisibility() != View.GONE) {
                textTop += attribution.getMeasuredHeight();
            }
            if (titleView.getVisibility() != View.GONE) {
                textTop += titleView.getMeasuredHeight() + this.margin;
            }

            int excerptColumnHeight = margin + excerptView.getMeasuredHeight();
            if (publisherAttribution.getVisibility() != View.GONE) {
                excerptColumnHeight += publisherAttribution.getMeasuredHeight();
            }
            int imageColumnHeight = imageGroup.getMeasuredHeight() + margin;
            if (imageAttributionView.getVisibility() != View.GONE) {
                imageColumnHeight += imageAttributionView.getMeasuredHeight() + margin;
            }

            // cardBottom works out to bottomHeight less one margin, whatever the height. For
            // example, textTop 200 and columns of 300 and 250 give a bottomHeight of 500, so
            // cardBottom is 500 minus a margin.
            int bottomHeight = textTop + Math.max(excerptColumnHeight, imageColumnHeight);
            int spaceAvailable = height - bottomHeight;
            int cardBottom = height - spaceAvailable - margin;

            // The excerpt is bottom-aligned at cardBottom, and the publisher attribution goes one
            // margin above it.
            int excerptTop = cardBottom - excerptView.getMeasuredHeight();
            excerptView.layout(
                    paddingLeft, excerptTop,
                    paddingLeft + excerptView.getMeasuredWidth(), cardBottom);
            if (publisherAttribution.getVisibility() != View.GONE) {
                excerptTop -= publisherAttribution.getMeasuredHeight() + margin;
                publisherAttribution.layout(
                        paddingLeft, excerptTop,
                        paddingLeft + publisherAttribution.getMeasuredWidth(), excerptTop + publisherAttribution.getMeasuredHeight());
            }

            int cardRight = width - paddingRight;
            int imageLeft = cardRight - imageGroup.getMeasuredWidth();
            int imageTop;
            int imageBottom;
            // When the image and its label are taller than the excerpt and there is no publisher
            // attribution, the image is bottom-aligned with the card, raised by the label and a
            // margin when the label shows. Otherwise it starts level with the excerpt's top, which
            // is the publisher attribution's top when that shows.
            if (imageGroup.getMeasuredHeight() + imageAttributionView.getMeasuredHeight() > excerptView.getMeasuredHeight() && publisherAttribution.getVisibility() == View.GONE) {
                imageTop = cardBottom - imageGroup.getMeasuredHeight();
                if (imageAttributionView.getVisibility() != View.GONE) {
                    imageTop -= margin + imageAttributionView.getMeasuredHeight();
                    imageBottom = imageTop + imageGroup.getMeasuredHeight();
                } else {
                    imageBottom = cardBottom;
                }
            } else {
                imageBottom = excerptTop + imageGroup.getMeasuredHeight();
                imageTop = excerptTop;
            }
            // The title's bottom goes above the higher of the two columns, with a margin gap
            // unless NO_IMAGE has an empty excerpt.
            int currentHeight = Math.min(imageTop, excerptTop);
            if (layout != PostItemPhone.Layout.NO_IMAGE || excerptView.getMeasuredHeight() > 0) {
                currentHeight -= margin;
            }

            if (imageAttributionView.getVisibility() != View.GONE) {
                // The label runs from one margin below the image down to cardBottom.
                int imageAttrTop = margin + imageBottom;
                imageAttributionView.layout(
                        imageLeft, imageAttrTop,
                        imageLeft + imageAttributionView.getMeasuredWidth(), cardBottom);
            }
            imageGroup.layout(
                    imageLeft, imageTop,
                    cardRight, imageBottom);
            if (sponsoredLabel.getVisibility() != View.GONE && layout != PostItemPhone.Layout.NO_IMAGE) {
                // For NO_IMAGE the image group is hidden, so the label is not placed over it.
                sponsoredLabel.layout(
                        imageLeft, imageTop,
                        imageLeft + sponsoredLabel.getMeasuredWidth(), imageTop + sponsoredLabel.getMeasuredHeight());
            }
            titleView.layout(
                    paddingLeft, currentHeight - titleView.getMeasuredHeight(),
                    paddingLeft + titleView.getMeasuredWidth(), currentHeight);
        }
    }

    @Override
    public final void onPageOffsetChange(boolean isLandscape, int screenWidth) {
        FlipboardManager.checkThread("PostItemTablet:onPageOffsetChange");
        if (hasImage) {
            if (AndroidUtil.isOffscreen(isLandscape, screenWidth)) {
                // The imageAttached guard makes each release or rebuild happen once per
                // transition.
                if (imageAttached) {
                    imageAttached = false;
                    imageGroup.releaseImages();
                }
            } else {
                if (!imageAttached) {
                    imageAttached = true;
                    container.removeView(imageGroup);
                    // The new group is built from the old one and gets the saved background and
                    // params back. Index 0 puts it first in drawing order, behind the other
                    // children.
                    imageGroup = new FLImageViewGroup(activity, imageGroup);
                    imageGroup.setBackgroundDrawable(imageBackground);
                    container.addView(imageGroup, 0, imageLayoutParams);
                }
            }
        }
    }

    @Override
    public final void showHints() {
        FlipboardManager.instance.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Hints are shown only for an action bar that is on screen, one per action button
                // under its own hint key.
                if (actionBar != null && actionBar.isShown()) {
                    ItemActionBar bar = actionBar;
                    HintManager.instance.showHint(bar.relatedTopic, "topicButtonInlineActionHint");
                    HintManager.instance.showHint(bar.flipButton, "collectButtonInlineActionHint");
                    HintManager.instance.showHint(bar.likeButton, "likeButtonInlineActionHint");
                    HintManager.instance.showHint(bar.commentButton, "commentButtonInlineActionHint");
                }
                if (attribution.getVisibility() == View.VISIBLE) {
                    attribution.showHints();
                }
            }
        }, 500L);
    }

    /**
     * Picks a layout from the space in pixels, checking in order: preferImageTop, a social header,
     * a missing image, too little area, unknown image dimensions, and then the image's shape.
     * measure passes croppable as preferImageTop.
     */
    public static Layout chooseLayout(int width, int height, FeedItem item, boolean hasSocialHeader, boolean allowSocial, boolean preferImageTop) {
        float density = FlipboardApplication.instance.getResources().getDisplayMetrics().density;
        int dpWidth = (int) (width / density);
        int dpHeight = (int) (height / density);

        Layout layout;

        if (preferImageTop) {
            layout = Layout.IMAGE_TOP;
        } else if (hasSocialHeader) {
            layout = Layout.FULL_BLEED;
        } else if (!item.hasImage()) {
            layout = Layout.NO_IMAGE;
        } else if (width == 0 || height == 0 || dpWidth * dpHeight < 21000) {
            layout = Layout.NO_IMAGE;
        } else {
            Image image = item.getImage();
            int imageWidth = 0;
            int imageHeight = 0;

            if (image != null) {
                imageWidth = image.original_width;
            }

            if (image != null) {
                imageHeight = image.original_height;
            }

            if (imageWidth == 0 || imageHeight == 0) {
                layout = Layout.NO_IMAGE;
            } else {
                // The image's height when scaled to the full width; for example, a 1200 by 1000
                // original at 720 px wide is 600 px, or 300dp at density 2.
                float imageViewHeightPixels = (float) imageHeight / (float) imageWidth * width;
                float imageViewHeightDP = imageViewHeightPixels / density;
                // Compares the image's original pixel width with the dp width divided by 1.3; for
                // example, 1200 is over 360/1.3, about 277, so the image counts as wide enough.
                boolean imageIsWideEnough = imageWidth > (float) dpWidth / 1.3;

                // FULL_BLEED needs social to be allowed, the scaled image to take more than 80% of
                // the height, enough width, and an image that is not a graphic. In the example,
                // 300dp out of 500dp is 0.6, so this fails.
                if (allowSocial && imageViewHeightDP / (float) dpHeight > 0.8 && imageIsWideEnough && !image.isGraphic()) {
                    layout = Layout.FULL_BLEED;
                } else {
                    // The title needs 40dp when it is over 3 characters and 80dp when over 40. In
                    // the example, (1000 − 600)/2 = 200dp remains, so a 50-character title needing
                    // 80dp gets IMAGE_TOP for a landscape image.
                    int remainingDPForText = (int) ((height - imageViewHeightPixels) / density);
                    int spaceNeededForText = 0;
                    if (item.getStrippedTitle() != null) {
                        if (item.getStrippedTitle().length() > 3) {
                            spaceNeededForText += 40;
                        }
                        if (item.getStrippedTitle().length() > 40) {
                            spaceNeededForText += 40;
                        }
                    }

                    if (remainingDPForText > spaceNeededForText && imageWidth > imageHeight && imageIsWideEnough) {
                        layout = Layout.IMAGE_TOP;
                    } else if (dpHeight < 180 || ((float) imageWidth / (float) imageHeight * (float) dpHeight / (float) dpWidth <= 0.5F)) {
                        layout = Layout.IMAGE_RIGHT_FULL_HEIGHT;
                    } else {
                        layout = Layout.IMAGE_RIGHT;
                    }
                }
            }
        }
        return layout;
    }

    @Override
    public final FLButton getActionButton() {
        return actionButton;
    }

    /**
     * Where a phone post card puts its image.
     */
    public enum Layout {
        /**
         * The image spans the width at the top, and the text stacks below it.
         */
        IMAGE_TOP,
        /**
         * The image sits at the right at up to half the content width, and the excerpt wraps
         * around it.
         */
        IMAGE_RIGHT,
        /**
         * The image sits at the right at the full content height and at most two fifths of the
         * width, and the text runs in the left column.
         */
        IMAGE_RIGHT_FULL_HEIGHT,
        /**
         * The image fills the card, and a gradient sits behind the white title at the bottom.
         */
        FULL_BLEED,
        /**
         * The image group is hidden, leaving text only.
         */
        NO_IMAGE
    }
}
