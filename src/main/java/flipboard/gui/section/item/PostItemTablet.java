/*
 * Sizes and places the children of a tablet feed-item card by hand. findViews collects child views
 * from the parent and appends an inflated attribution view. bindItem fills those views from a
 * FeedItem and hides the parts it does not use. measure picks one PostItemTablet$Layout from the
 * available space and the image's shape, then sizes each child against a running remaining height.
 * layout places the children from their measured sizes and the chosen layout, so the calls must
 * run in the order findViews, bindItem, measure, layout. onPageOffsetChange loads or replaces the
 * image group as the page moves near or away, and showHints posts a delayed curator hint.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.gui.FLButton;
import flipboard.gui.FLCameleonImageView;
import flipboard.gui.FLImageViewGroup;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLStaticTextView$BlockType;
import flipboard.gui.FLTextView;
import flipboard.gui.section.AttributionBase;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.AndroidUtil;

import java.util.Collections;
import java.util.List;

public class PostItemTablet implements PostItemView$ItemLayout {
    FLStaticTextView titleView;
    FLStaticTextView subtitleView;
    FLImageViewGroup imageGroup;
    FLLabelTextView imageAttributionView;
    FLTextView bodyTextView;
    FLButton actionButton;
    View bottomDivider;
    FLCameleonImageView curatorImageView;
    View imageOverlayView;
    FLLabelTextView topStoryView;
    AttributionBase attributionView;
    /**
     * Chosen by measure and read by layout; it stays null until measure has run once.
     */
    PostItemTablet$Layout layout;
    FeedItem feedItem;
    /**
     * Kept from findViews so that a replacement image group built in onPageOffsetChange gets the
     * same background.
     */
    private Drawable imageBackground;
    /**
     * True while the image group has no images loaded; it starts true so the first nearby page
     * offset calls loadImages.
     */
    private boolean imageRecycled = true;
    /**
     * Set in measure when a full-bleed item is at least as large as the display; it moves the text
     * into a right-hand column under the image and makes the title white.
     */
    private boolean isLargeLayout = false;
    private boolean hasImage;
    private boolean hasImageAttribution;
    private boolean fullBleed;
    /**
     * Package-visible so PostItemTablet$1 can check it before showing the curator hint.
     */
    boolean showCurator;
    private final Context context;
    private final ViewGroup parentView;
    /**
     * Original layout params of the image group, reused when a replacement group is added back to
     * the parent.
     */
    private ViewGroup.LayoutParams imageLayoutParams;
    /**
     * Gap in pixels placed between stacked children; it is read once in the constructor.
     */
    private int spacing;

    public PostItemTablet(Context context, ViewGroup parentView) {
        this.context = context;
        this.parentView = parentView;
        spacing = context.getResources().getDimensionPixelSize(R.dimen.item_spacing);
    }

    @Override
    public final void findViews() {
        this.titleView = (FLStaticTextView) this.parentView.findViewById(R.id.title_view);
        this.subtitleView = (FLStaticTextView) this.parentView.findViewById(R.id.text_view);
        this.imageGroup = (FLImageViewGroup) this.parentView.findViewById(R.id.image_view);
        // The params and background are captured here, before onPageOffsetChange can swap out the
        // image group.
        this.imageLayoutParams = this.imageGroup.getLayoutParams();
        this.imageBackground = this.imageGroup.getBackground();
        this.bodyTextView = (FLTextView) this.parentView.findViewById(R.id.body_text_view);
        this.actionButton = (FLButton) this.parentView.findViewById(R.id.action_button);
        this.bottomDivider = this.parentView.findViewById(R.id.bottom_divider);
        this.imageOverlayView = this.parentView.findViewById(R.id.image_overlay_view);
        this.topStoryView = (FLLabelTextView) this.parentView.findViewById(R.id.top_story_view);
        this.imageAttributionView = (FLLabelTextView) this.parentView.findViewById(R.id.image_attribution_view);
        // The inflated view has no parent until it is appended, so it becomes the last child; this
        // class measures and places it like any other child.
        this.attributionView = (AttributionBase) View.inflate(this.context, R.layout.item_attribution, null);
        this.parentView.addView(this.attributionView);
    }

    @Override
    public final void setInverted(boolean fullBleed) {
        this.fullBleed = fullBleed;
    }

    @Override
    public final void onSelectedChanged(boolean isSelected) {
    }

    @Override
    public final void onFocusChanged(boolean isFocused) {
    }

    @Override
    public final void bindItem(Section section, FeedItem feedItem) {
        this.feedItem = feedItem;
        // A null title leaves the title view invisible, and measure and layout then skip it.
        String title = feedItem.getStrippedTitle();
        if (title != null) {
            this.titleView.setText(title);
        } else {
            this.titleView.setVisibility(View.INVISIBLE);
        }

        // The curator pin is used only when the link may be shared, sharing is not switched off,
        // and the item is not sponsored.
        this.showCurator = feedItem.canShareLink && !FlipboardManager.instance.isSharingDisabled() && !feedItem.sponsored;
        // Sponsored items show their subtitle. Other items show the excerpt, or the primary item's
        // text when there is no excerpt.
        String text = feedItem.sponsored?feedItem.subtitle:feedItem.getStrippedExcerptText();
        if (text == null) {
            text = feedItem.getPrimaryItem().getStrippedText();
        }

        if (text != null) {
            // With source "Daily", author "Ann" and text "Hello", this gives "Daily / Ann •
            // Hello". When the source is null or the section has a single author, only the author
            // name is used, and with no author the text appears alone.
            String subtitle = ItemDisplayUtil.getSourceName(feedItem);
            if (subtitle != null && !section.isSameAuthor()) {
                if (feedItem.authorDisplayName != null) {
                    subtitle = subtitle + " / " + feedItem.authorDisplayName;
                }
            } else {
                subtitle = feedItem.authorDisplayName;
            }

            if (subtitle != null) {
                subtitle = subtitle + " \u2022 " + text;
            } else {
                subtitle = text;
            }

            this.subtitleView.setTextWithLanguage(subtitle, feedItem.language);
        } else {
            // Invisible rather than gone, so the view keeps its place in the parent; measure and
            // layout skip it because they check for VISIBLE.
            this.subtitleView.setVisibility(View.INVISIBLE);
        }

        if (feedItem.hasImage()) {
            this.hasImage = true;
            if (feedItem.imageAttribution != null) {
                this.hasImageAttribution = true;
                this.imageAttributionView.setText(feedItem.imageAttribution.toUpperCase());
                this.imageAttributionView.setVisibility(View.VISIBLE);
            }

            // Up to four croppable images are used. When there are none, the single main image is
            // shown instead.
            List<Image> sectionImages = feedItem.getCroppableImages(4);
            if (sectionImages.size() > 0) {
                this.imageGroup.setImages(sectionImages);
            } else {
                this.imageGroup.setImages(Collections.singletonList(feedItem.getImage()));
            }
        } else {
            // A gone image group makes measure choose NO_IMAGE unless the card is full bleed.
            this.imageGroup.setVisibility(View.GONE);
        }

        // Sponsored cards show the action button and overwrite the composed subtitle with the raw
        // subtitle. Other cards bind the attribution view and hide the body text and action
        // button.
        if(feedItem.sponsored){
            this.actionButton.setText(feedItem.actionTitle);
            this.subtitleView.setText(feedItem.subtitle);
            this.attributionView.setVisibility(View.GONE);
        } else {
            this.attributionView.bind(section, feedItem);
            this.bodyTextView.setVisibility(View.GONE);
            this.actionButton.setVisibility(View.GONE);
        }
    }

    @Override
    public final FeedItem getItem() {
        return this.feedItem;
    }

    @Override
    public final FLButton getActionButton() {
        return this.actionButton;
    }

    @Override
    public final int getTopInset() {
        return 0;
    }

    @Override
    public final void onPageScroll(int scrollY) {
    }

    @Override
    public final PostItemPhone.Layout getLayout() {
        return null;
    }

    @Override
    public final void measure(int widthMeasureSpec, int heightMeasureSpec) {
        Image image = this.feedItem.getImage();
        int imageWidth = image != null?image.original_width:0;
        int imageHeight = image != null?image.original_height:0;
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        int contentWidth = widthSize - this.parentView.getPaddingLeft() - this.parentView.getPaddingRight();
        int contentHeight = heightSize - this.parentView.getPaddingTop() - this.parentView.getPaddingBottom();
        // Converts the content size to dp for the layout and title-size thresholds; a zero density
        // is guarded so the division cannot fail.
        float displayDensity = this.context.getResources().getDisplayMetrics().density;
        float contentAvailableWidth;
        float contentAvailableHeight;
        if(displayDensity > 0.0F) {
            contentAvailableWidth = (float)contentWidth / displayDensity;
            contentAvailableHeight = (float)contentHeight / displayDensity;
        } else {
            contentAvailableHeight = (float)contentHeight;
            contentAvailableWidth = (float)contentWidth;
        }

        // Pick the layout from the available space and the image's proportions.
        PostItemTablet$Layout otherLayout;
        // Full bleed takes priority over every other layout and starts the attribution inverted.
        if(this.fullBleed) {
            this.attributionView.setInverted(true);
            otherLayout = PostItemTablet$Layout.FULL_BLEED;
        } else if(this.imageGroup.getVisibility() != View.VISIBLE) {
            otherLayout = PostItemTablet$Layout.NO_IMAGE;
        } else if(contentWidth != 0 && contentHeight != 0) {
            float viewRatio = (float)contentWidth / (float)contentHeight;
            FeedItem item = this.feedItem;
            Image itemImage = item.getImage();
            int originalWidth = itemImage != null?itemImage.original_width:0;
            int originalHeight = itemImage != null?itemImage.original_height:0;
            if(originalWidth != 0 && originalHeight != 0) {
                // Height left over, in dp, if the image were scaled to the full content width.
                // Example: content 1000x1200 px, image 1600x900, density 2: the image would be
                // 562.5 px tall, which leaves (1200-562.5)/2 = 318 dp. That is more than 240, the
                // image is landscape and 1600 > 333, so the layout is IMAGE_TOP.
                int remainingHeight = (int)((contentHeight - (float)originalHeight / (float)originalWidth * (float)contentWidth) / this.context.getResources().getDisplayMetrics().density);
                if(remainingHeight > 240 && originalWidth > originalHeight && originalWidth > contentWidth / 3) {
                    if(item.topStory) {
                        if(item.topStoryText != null) {
                            this.topStoryView.setText(item.topStoryText);
                        }

                        this.topStoryView.setVisibility(View.VISIBLE);
                    }

                    otherLayout = PostItemTablet$Layout.IMAGE_TOP;
                } else {
                    float imageRatio = (float)originalWidth / (float)originalHeight;
                    // A view far wider in proportion than the image gets a full-height image with
                    // an overlay. Example: content 1200x400 (ratio 3) and a square image (ratio 1)
                    // give 3 > 2.
                    if(imageRatio > 0.0F && viewRatio / imageRatio > 2.0F) {
                        this.imageOverlayView.setVisibility(View.VISIBLE);
                        otherLayout = PostItemTablet$Layout.IMAGE_RIGHT_FULL_HEIGHT;
                    } else {
                        otherLayout = PostItemTablet$Layout.IMAGE_RIGHT;
                    }
                }
            } else {
                // An image without stored dimensions is treated as having no image, even though
                // the image group is still visible.
                otherLayout = PostItemTablet$Layout.NO_IMAGE;
            }
        } else {
            otherLayout = PostItemTablet$Layout.NO_IMAGE;
        }

        this.layout = otherLayout;
        // Only a full-bleed card whose measure spec is at least the display size counts as large;
        // this also turns the attribution inversion off again.
        if(widthSize >= AndroidUtil.getDisplayWidth() && heightSize >= AndroidUtil.getDisplayHeight() && otherLayout == PostItemTablet$Layout.FULL_BLEED) {
            this.isLargeLayout = true;
            this.attributionView.setInverted(false);
        }

        int titleLength = this.feedItem.title != null?this.feedItem.title.length():0;
        // The thresholds are in dp. Example: 280 dp wide gives the large-title size. 400x300 dp
        // with a 50-character title gives the medium size. 600x400 dp with a 40-character title
        // gives the extra-large size.
        if(contentAvailableWidth < 300.0F || contentAvailableHeight < 271.0F || titleLength > 100) {
            this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.context.getResources().getDimensionPixelSize(R.dimen.text_size_large_title));
        } else if(contentAvailableWidth <= 500.0F || contentAvailableHeight <= 271.0F || titleLength >= 60) {
            this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.context.getResources().getDimensionPixelSize(R.dimen.text_size_medium_title));
        } else {
            this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.context.getResources().getDimensionPixelSize(R.dimen.text_size_extra_large_title));
        }

        int availableHeight;
        // The top-story label sits above everything else, so its height plus one gap is reserved
        // first.
        if(this.topStoryView.getVisibility() == View.VISIBLE) {
            this.topStoryView.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.AT_MOST));
            availableHeight = Math.max(0, contentHeight - this.topStoryView.getMeasuredHeight() - this.spacing);
        } else {
            availableHeight = contentHeight;
        }

        if(this.bodyTextView.getVisibility() != View.GONE) {
            // Body text is measured unconstrained, and its height is not taken from
            // availableHeight. It gets padding only in the side-image and no-image layouts.
            if(otherLayout == PostItemTablet$Layout.IMAGE_RIGHT || otherLayout == PostItemTablet$Layout.NO_IMAGE || otherLayout == PostItemTablet$Layout.IMAGE_RIGHT_FULL_HEIGHT) {
                int padding = this.parentView.getResources().getDimensionPixelSize(R.dimen.space_medium);
                this.bodyTextView.setPadding(padding, padding, padding, padding);
            }

            this.bodyTextView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }

        // The action button's height plus one gap is reserved before the image and the text are
        // sized.
        if(this.actionButton.getVisibility() != View.GONE) {
            this.actionButton.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            availableHeight = Math.max(0, availableHeight - this.actionButton.getMeasuredHeight() - this.spacing);
        }

        // IMAGE_TOP: the image fills the content width and may take at most 3/5 of the content
        // height. The attribution below it is measured first so its height is taken from the
        // remaining height.
        if(imageWidth > 0 && otherLayout == PostItemTablet$Layout.IMAGE_TOP) {
            if(this.hasImageAttribution) {
                this.imageAttributionView.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(availableHeight / 2, MeasureSpec.AT_MOST));
                availableHeight = Math.max(0, availableHeight - this.imageAttributionView.getMeasuredHeight());
            }

            this.imageGroup.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(contentHeight * 3 / 5, MeasureSpec.AT_MOST));
            availableHeight = Math.max(0, availableHeight - this.imageGroup.getMeasuredHeight() - this.spacing);
        }

        int textWidth;
        if(otherLayout == PostItemTablet$Layout.IMAGE_RIGHT_FULL_HEIGHT) {
            if(this.hasImageAttribution) {
                this.imageAttributionView.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(availableHeight / 2, MeasureSpec.AT_MOST));
            }

            // The image may take up to half the width at the full content height less the
            // attribution height. The attribution is then measured again at no more than the
            // image's width, with its earlier height fixed.
            this.imageGroup.measure(MeasureSpec.makeMeasureSpec(contentWidth / 2, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(contentHeight - this.imageAttributionView.getMeasuredHeight(), MeasureSpec.EXACTLY));
            this.imageOverlayView.measure(MeasureSpec.makeMeasureSpec(this.imageGroup.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(this.imageGroup.getMeasuredHeight(), MeasureSpec.EXACTLY));
            if(this.hasImageAttribution) {
                this.imageAttributionView.measure(MeasureSpec.makeMeasureSpec(this.imageGroup.getMeasuredWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(this.imageAttributionView.getMeasuredHeight(), MeasureSpec.EXACTLY));
            }

            // Text gets the width left beside the image and its gap.
            textWidth = contentWidth - (this.imageGroup.getMeasuredWidth() + this.spacing);
        } else {
            textWidth = contentWidth;
        }

        // A full-bleed item that fills the screen splits its text into two columns.
        if(this.isLargeLayout) {
            // The large layout uses half the width for each column.
            textWidth = contentWidth / 2;
        }

        int attributionWidth;
        // The curator pin is measured inside the text width, and the title is narrowed by the
        // pin's width plus one gap. The attribution is narrowed by the pin's width only in
        // FULL_BLEED.
        if(this.showCurator) {
            this.curatorImageView = (FLCameleonImageView) this.parentView.findViewById(R.id.curated_mag_button);
            this.curatorImageView.setVisibility(View.VISIBLE);
            boolean overImage = !this.isLargeLayout && (otherLayout == PostItemTablet$Layout.FULL_BLEED || otherLayout == PostItemTablet$Layout.IMAGE_RIGHT_FULL_HEIGHT);
            this.curatorImageView.setImageResource(R.drawable.pin_curator);
            AndroidUtil.applyIconStyle(this.curatorImageView, overImage, false);
            if (this.curatorImageView != null) {
                this.curatorImageView.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.AT_MOST));
                int narrowedWidth = textWidth - (this.curatorImageView.getMeasuredWidth() + this.spacing);
                if(otherLayout == PostItemTablet$Layout.FULL_BLEED) {
                    attributionWidth = textWidth - this.curatorImageView.getMeasuredWidth();
                } else {
                    attributionWidth = textWidth;
                }
                textWidth = narrowedWidth;
            } else {
                attributionWidth = textWidth;
            }
        } else {
            attributionWidth = textWidth;
        }

        if(otherLayout == PostItemTablet$Layout.FULL_BLEED) {
            // Example: a 1000 px spec height lets the image and its attribution take up to 800 px.
            // The image spans the full spec width, ignoring padding.
            int imageMaxHeight = View.MeasureSpec.getSize(heightMeasureSpec) * 4 / 5;
            int attributionHeight = 0;
            if(this.hasImageAttribution) {
                if(this.isLargeLayout) {
                    int attributionMaxWidth = contentWidth / 2 - this.spacing;
                    this.imageAttributionView.measure(MeasureSpec.makeMeasureSpec(attributionMaxWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(imageMaxHeight, MeasureSpec.AT_MOST));
                } else {
                    this.imageAttributionView.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(imageMaxHeight, MeasureSpec.AT_MOST));
                    attributionHeight = this.imageAttributionView.getMeasuredHeight() + this.spacing + 0;
                }
            }

            this.imageGroup.measure(MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(imageMaxHeight - attributionHeight, MeasureSpec.AT_MOST));
            int imageBlockHeight = this.imageGroup.getMeasuredHeight() + attributionHeight;
            int textHeight;
            // The large layout puts the text below the image. Otherwise the title and attribution
            // must fit over the image, inside the image block height less the top padding and one
            // gap.
            if(this.isLargeLayout) {
                textHeight = heightSize - imageBlockHeight;
            } else {
                textHeight = Math.max(0, imageBlockHeight - this.parentView.getPaddingTop() - this.spacing);
            }

            if(this.attributionView.getVisibility() == View.VISIBLE) {
                this.attributionView.measure(MeasureSpec.makeMeasureSpec(attributionWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(textHeight, MeasureSpec.AT_MOST));
                textHeight = Math.max(0, textHeight - this.attributionView.getMeasuredHeight());
            }

            if(this.titleView.getVisibility() == View.VISIBLE) {
                this.titleView.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(textHeight, MeasureSpec.AT_MOST));
                textHeight = Math.max(0, textHeight - this.titleView.getMeasuredHeight());
            }

            if(!this.isLargeLayout) {
                // The divider behind the text over the image is as tall as the attribution and
                // title plus six gaps, and as wide as the image.
                int dividerHeight = this.attributionView.getMeasuredHeight() + this.titleView.getMeasuredHeight() + this.spacing * 6;
                this.bottomDivider.measure(MeasureSpec.makeMeasureSpec(this.imageGroup.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(dividerHeight, MeasureSpec.EXACTLY));
            }

            // Whatever the image block and one gap leave below is passed on for the subtitle.
            availableHeight = heightSize - imageBlockHeight - this.spacing;
        } else {
            // Other layouts stack the attribution and then the title, each taking its height from
            // the remaining height.
            if(!this.feedItem.sponsored && this.attributionView != null && this.attributionView.getVisibility() != View.GONE) {
                this.attributionView.measure(MeasureSpec.makeMeasureSpec(attributionWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.AT_MOST));
                availableHeight = Math.max(0, availableHeight - this.attributionView.getMeasuredHeight());
            }
            if (this.titleView.getVisibility() == View.VISIBLE) {
                this.titleView.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.AT_MOST));
                availableHeight = Math.max(0, availableHeight - this.titleView.getMeasuredHeight());
            }
        }

        // One gap is kept back, and the rest is the height left for the image and subtitle below.
        int maxHeight = Math.max(0, availableHeight - this.spacing);
        if(otherLayout == PostItemTablet$Layout.IMAGE_RIGHT) {
            int halfContentWidth = contentWidth / 2;
            // The image is fitted to half the content width. Example: content 800, image 1200x900:
            // half width 400, scaledHeight 300. If maxHeight were 250, scaledWidth = 250*1200/900
            // = 333, which is above 120, so the image is measured at 333 wide and 250 minus the
            // attribution tall. At 120 or less the image is measured at zero size.
            int scaledHeight = halfContentWidth * imageHeight / imageWidth;
            if(scaledHeight > maxHeight) {
                int scaledWidth = maxHeight * imageWidth / imageHeight;
                if(scaledWidth > 120) {
                    int attributionHeight = 0;
                    if(this.hasImageAttribution) {
                        this.imageAttributionView.measure(MeasureSpec.makeMeasureSpec(scaledWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
                        attributionHeight = this.imageAttributionView.getMeasuredHeight() + 0;
                    }

                    this.imageGroup.measure(MeasureSpec.makeMeasureSpec(scaledWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(maxHeight - attributionHeight, MeasureSpec.EXACTLY));
                } else {
                    this.imageGroup.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
                }
            } else {
                // Here the attribution's laid-out height, not its measured height, is taken off
                // the image height.
                this.imageGroup.measure(MeasureSpec.makeMeasureSpec(halfContentWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(this.hasImageAttribution?scaledHeight - this.imageAttributionView.getHeight():scaledHeight, MeasureSpec.EXACTLY));
                if(this.hasImageAttribution) {
                    this.imageAttributionView.measure(MeasureSpec.makeMeasureSpec(this.imageGroup.getMeasuredWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(scaledHeight, MeasureSpec.AT_MOST));
                }
            }

            if(this.subtitleView.getVisibility() == View.VISIBLE) {
                // The subtitle is measured at full content width and wraps around a top-right
                // block as tall as the image, the gap and the attribution, with the width to the
                // left of the image passed as the block setting.
                int blockHeight = this.imageGroup.getMeasuredHeight() + this.spacing;
                if(this.hasImageAttribution) {
                    blockHeight += this.imageAttributionView.getMeasuredHeight();
                }

                // The subtitle flows around the image in the top right corner.
                this.subtitleView.setBlockedArea(FLStaticTextView$BlockType.TOP_RIGHT, contentWidth - this.imageGroup.getMeasuredWidth() - this.spacing, blockHeight);
                this.subtitleView.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
                maxHeight = Math.max(0, maxHeight - this.subtitleView.getMeasuredHeight());
            }
        } else {
            // Without IMAGE_RIGHT, the subtitle is narrowed beside a full-height image. In the
            // large layout it is narrowed by half the image width plus a gap, and loses the image
            // attribution's height.
            if(otherLayout == PostItemTablet$Layout.IMAGE_RIGHT_FULL_HEIGHT) {
                contentWidth -= this.imageGroup.getMeasuredWidth() + this.spacing;
            } else if(this.isLargeLayout) {
                if(this.hasImageAttribution) {
                    maxHeight -= this.imageAttributionView.getMeasuredHeight();
                }

                contentWidth -= this.imageGroup.getMeasuredWidth() / 2 + this.spacing;
            }

            if(this.subtitleView.getVisibility() == View.VISIBLE) {
                this.subtitleView.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
            }
        }
    }

    @Override
    public final void layout(int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int left = this.parentView.getPaddingLeft();
        int top = this.parentView.getPaddingTop();
        if(this.topStoryView.getVisibility() == View.VISIBLE) {
            // The top-story label is shifted left by one gap; the content below starts under it.
            this.topStoryView.layout(left - this.spacing, top, left + this.topStoryView.getMeasuredWidth() - this.spacing, top + this.topStoryView.getMeasuredHeight());
            top += this.topStoryView.getMeasuredHeight() + this.spacing;
        }

        if(this.feedItem.sponsored) {
            this.attributionView.setVisibility(View.GONE);
        }

        int x;
        // IMAGE_TOP: the body text is drawn over the image from the same corner, and the image
        // attribution is right-aligned under the image. The action button is centred in the height
        // left below.
        if(this.layout == PostItemTablet$Layout.IMAGE_TOP) {
            this.imageGroup.layout(left, top, left + this.imageGroup.getMeasuredWidth(), top + this.imageGroup.getMeasuredHeight());
            if(this.bodyTextView.getVisibility() != View.GONE) {
                this.bodyTextView.layout(left, top, left + this.bodyTextView.getMeasuredWidth(), top + this.bodyTextView.getMeasuredHeight());
            }

            top += this.imageGroup.getMeasuredHeight();
            if(this.hasImageAttribution) {
                x = left + this.imageGroup.getMeasuredWidth() - this.imageAttributionView.getMeasuredWidth();
                this.imageAttributionView.layout(x, top, x + this.imageAttributionView.getMeasuredWidth(), top + this.imageAttributionView.getMeasuredHeight());
                top += this.imageAttributionView.getMeasuredHeight();
            }

            if(this.actionButton.getVisibility() != View.GONE) {
                centerView(top, height, width, this.actionButton);
            } else {
                top += this.spacing;
            }
        }

        int y;
        if(this.layout == PostItemTablet$Layout.FULL_BLEED) {
            // Full bleed puts the image at the parent's origin, ignoring padding.
            this.imageGroup.layout(0, 0, this.imageGroup.getMeasuredWidth(), this.imageGroup.getMeasuredHeight());
            // In the large layout the text stacks below the image, so y ends after the image,
            // title and attribution. Otherwise the text ends at the image bottom, over the
            // divider, one gap above the bottom edge.
            int textBottom = y = this.imageGroup.getMeasuredHeight() + this.titleView.getMeasuredHeight() + this.attributionView.getMeasuredHeight();
            if(!this.isLargeLayout) {
                textBottom = this.imageGroup.getMeasuredHeight();
                int padding = this.bottomDivider.getMeasuredHeight();
                this.bottomDivider.setVisibility(View.VISIBLE);
                this.bottomDivider.layout(0, textBottom - padding, this.imageGroup.getMeasuredWidth(), textBottom);
                y = textBottom - this.spacing;
            }

            if(this.showCurator && this.curatorImageView != null) {
                int curatorLeft = width - this.parentView.getPaddingRight() - this.curatorImageView.getMeasuredWidth();
                int curatorTop = y - this.titleView.getMeasuredHeight();
                // In the large layout the pin moves into the left column. Example: curatorLeft
                // 1000, right padding 20, spacing 10 gives 1000 - (500+20+10) = 470.
                if(this.isLargeLayout) {
                    curatorLeft -= curatorLeft / 2 + this.parentView.getPaddingRight() + this.spacing;
                }

                this.curatorImageView.layout(curatorLeft, curatorTop, curatorLeft + this.curatorImageView.getMeasuredWidth(), curatorTop + this.curatorImageView.getMeasuredHeight());
            }

            // The attribution ends at y, and the title sits above it. Without the large layout the
            // image attribution sits between them at the right edge, less one gap.
            textBottom = y - this.attributionView.getMeasuredHeight();
            this.attributionView.layout(left, textBottom, left + this.attributionView.getMeasuredWidth(), textBottom + this.attributionView.getMeasuredHeight());
            if(this.hasImageAttribution) {
                x = this.imageGroup.getMeasuredWidth() - this.imageAttributionView.getMeasuredWidth() - this.spacing;
                int attributionTop = textBottom;
                // The large layout keeps the image attribution in the right half and places it
                // just below the image.
                if(this.isLargeLayout) {
                    x = Math.max(this.imageGroup.getMeasuredWidth() / 2, x);
                    attributionTop = this.imageGroup.getMeasuredHeight() + this.spacing;
                }

                this.imageAttributionView.layout(x, attributionTop, x + this.imageAttributionView.getMeasuredWidth(), attributionTop + this.imageAttributionView.getMeasuredHeight());
                if(!this.isLargeLayout) {
                    textBottom -= this.imageAttributionView.getMeasuredHeight();
                }
            }

            if(this.titleView.getVisibility() == View.VISIBLE) {
                y = textBottom - this.titleView.getMeasuredHeight();
                this.titleView.layout(left, y, left + this.titleView.getMeasuredWidth(), y + this.titleView.getMeasuredHeight());
                if(this.isLargeLayout) {
                    this.titleView.setTextColor(this.parentView.getResources().getColor(R.color.white_opaque));
                } else {
                    this.titleView.setTextColor(this.parentView.getResources().getColor(R.color.text_title));
                }
            }

            // Content after the full-bleed block starts below the image.
            y = this.imageGroup.getMeasuredHeight();
        } else {
            if(this.showCurator && this.curatorImageView != null) {
                // Outside full bleed the pin sits at the top-right; in the full-height layout its
                // right edge is inset by one gap.
                if(this.layout == PostItemTablet$Layout.IMAGE_RIGHT_FULL_HEIGHT) {
                    x = width - this.parentView.getPaddingRight() - this.spacing;
                    this.curatorImageView.layout(x - this.curatorImageView.getMeasuredWidth(), top, x, top + this.curatorImageView.getMeasuredHeight());
                } else {
                    x = width - this.parentView.getPaddingRight() - this.curatorImageView.getMeasuredWidth();
                    this.curatorImageView.layout(x, top, x + this.curatorImageView.getMeasuredWidth(), top + this.curatorImageView.getMeasuredHeight());
                }
            }

            if(this.titleView.getVisibility() == View.VISIBLE) {
                this.titleView.layout(left, top, left + this.titleView.getMeasuredWidth(), top + this.titleView.getMeasuredHeight());
                top += this.titleView.getMeasuredHeight();
            }

            this.attributionView.layout(left, top, left + this.attributionView.getMeasuredWidth(), top + this.attributionView.getMeasuredHeight());
            y = top + this.attributionView.getMeasuredHeight();
            // The divider is used only over a full-bleed image, so it is hidden here.
            this.bottomDivider.setVisibility(View.INVISIBLE);
        }

        y += this.spacing;
        int contentTop = y;
        int imageBottom;
        // IMAGE_RIGHT: the image is right-aligned at contentTop with its attribution right-aligned
        // below it, and body text over the image. imageBottom keeps the action button below the
        // image.
        if(this.layout == PostItemTablet$Layout.IMAGE_RIGHT) {
            int imageLeft = width - this.parentView.getPaddingRight() - this.imageGroup.getMeasuredWidth();
            imageBottom = y + this.imageGroup.getMeasuredHeight();
            this.imageGroup.layout(imageLeft, y, imageLeft + this.imageGroup.getMeasuredWidth(), imageBottom);
            int attributionLeft = imageLeft + this.imageGroup.getMeasuredWidth() - this.imageAttributionView.getMeasuredWidth();
            this.imageAttributionView.layout(attributionLeft, y + this.imageGroup.getMeasuredHeight(), attributionLeft + this.imageAttributionView.getMeasuredWidth(), y + this.imageGroup.getMeasuredHeight() + this.imageAttributionView.getMeasuredHeight());
            if(this.bodyTextView.getVisibility() != View.GONE) {
                this.bodyTextView.layout(imageLeft, y, imageLeft + this.bodyTextView.getMeasuredWidth(), y + this.bodyTextView.getMeasuredHeight());
            }
        } else if(this.layout == PostItemTablet$Layout.IMAGE_RIGHT_FULL_HEIGHT) {
            // The full-height image ignores the title stack and starts at the top padding. Its
            // overlay covers the same rectangle, and the attribution runs from under the image out
            // to r.
            y = this.parentView.getPaddingTop();
            int imageRight = width - this.parentView.getPaddingRight();
            imageBottom = y + this.imageGroup.getMeasuredHeight();
            this.imageGroup.layout(imageRight - this.imageGroup.getMeasuredWidth(), y, imageRight, imageBottom);
            if(this.bodyTextView.getVisibility() != View.GONE) {
                this.bodyTextView.layout(imageRight - this.imageGroup.getMeasuredWidth(), y, imageRight, y + this.bodyTextView.getMeasuredHeight());
            }

            this.imageOverlayView.layout(imageRight - this.imageGroup.getMeasuredWidth(), y, imageRight, y + this.imageGroup.getMeasuredHeight());
            this.imageAttributionView.layout(imageRight - this.imageAttributionView.getMeasuredWidth(), imageBottom, r, imageBottom + this.imageAttributionView.getMeasuredHeight());
        } else {
            // With no side image, nothing below contentTop needs to be cleared.
            imageBottom = contentTop;
        }

        if(this.subtitleView.getVisibility() == View.VISIBLE) {
            if(this.isLargeLayout && this.layout == PostItemTablet$Layout.FULL_BLEED) {
                // The large full-bleed subtitle fills the right column, below the image
                // attribution when there is one.
                x = left + width / 2;
                top = contentTop;
                if(this.hasImageAttribution) {
                    top = contentTop + this.imageAttributionView.getMeasuredHeight() + this.spacing;
                }
            } else {
                top = contentTop;
                x = left;
            }

            this.subtitleView.layout(x, top, x + this.subtitleView.getMeasuredWidth(), top + this.subtitleView.getMeasuredHeight());
            // The action button goes below whichever ends lower, the subtitle or the side image.
            contentTop = Math.max(top + this.subtitleView.getMeasuredHeight(), imageBottom);
        }

        // IMAGE_TOP has already placed the action button.
        if(this.actionButton.getVisibility() != View.GONE && this.layout != PostItemTablet$Layout.IMAGE_TOP) {
            centerView(contentTop, height, width, this.actionButton);
        }

    }

    /**
     * Centres the view between top and bottom, and across width starting at x 0. Example: top 600,
     * bottom 1000, view 100 tall gives an offset of 150, so it spans 750 to 850. Width 800 with a
     * view 200 wide gives x 300.
     */
    private static void centerView(int top, int bottom, int width, View view) {
        int offsetY = (bottom - top - view.getMeasuredHeight()) / 2;
        int offsetX = (width - view.getMeasuredWidth()) / 2;
        top += offsetY;
        bottom = top + view.getMeasuredHeight();
        view.layout(0 + offsetX, top, offsetX + view.getMeasuredWidth(), bottom);
    }

    @Override
    public final void onPageOffsetChange(boolean firstItem, int lastItem) {
        FlipboardManager.instance.trace("PostItemTablet:onPageOffsetChange");
        if(this.hasImage) {
            if(AndroidUtil.isPageNearby(firstItem, lastItem)) {
                if(this.imageRecycled) {
                    this.imageRecycled = false;
                    this.imageGroup.loadImages();
                }
            } else if(!this.imageRecycled) {
                this.imageRecycled = true;
                // The old group is replaced by a new one built from it, with the saved background
                // and params. It is added at index 0 so it is drawn behind the other children.
                // Later measure and layout calls use the new group.
                this.parentView.removeView(this.imageGroup);
                this.imageGroup = new FLImageViewGroup(this.context, this.imageGroup);
                this.imageGroup.setBackgroundDrawable(this.imageBackground);
                this.parentView.addView(this.imageGroup, 0, this.imageLayoutParams);
            }
        }

    }

    @Override
    public final void showHints() {
        // The 500 ms delayed task shows the hint only if measure has already found the curator
        // pin.
        FlipboardManager.instance.postDelayed(new PostItemTablet$1(this), 500L);
    }

}
