/*
 * Renders a section's cover: it picks the best item among the section's first twenty leaf items,
 * shows its image, title and attribution, and builds a description from the items' social text.
 * While attached to a window it observes its section and rebuilds whenever an update ends with the
 * refresh flag set. Measuring and layout are custom: a logo and header text at the top, title and
 * attribution stacked up from the bottom, and the image placed by the Layout mode. On a first
 * launch outside the dialog experiment it inflates an onboarding overlay with title, subtitle and
 * terms text, and hides the subtitle and description.
 */
package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import flipboard.app.R;
import flipboard.abtest.testcase.BundledHomeFeedDialogExperiment;
import flipboard.abtest.testcase.BundledHomeFeedOnboarding;
import flipboard.gui.FLImageView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLTextView;
import flipboard.gui.SocialFormatter;
import flipboard.gui.section.AttributionSmall;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.AndroidUtil;
import flipboard.util.Format;
import flipboard.util.Observer;

import java.util.HashSet;
import java.util.List;

public class HomeFeedCoverView extends ViewGroup implements ItemView, Observer {
    /**
     * Placement of the cover image: behind everything, below the header, or below the header and
     * title block.
     */
    public enum Layout {
        FULL_BLEED,
        IMAGE_BOTTOM,
        IMAGE_MIDDLE,
    }
    private FeedItem coverItem;
    public Layout layout = Layout.FULL_BLEED;
    public Section section;
    private FLImageView imageView;
    private ImageView logoView;
    private FLTextView titleText;
    private FLTextView subtitleText;
    private FLTextView descriptionText;
    private AttributionSmall attributionView;
    private SocialFormatter socialFormatter;
    /**
     * Screen area in pixels, the upper bound on any item's cover score.
     */
    private int maxPixels;
    private int titleColor;
    @InjectView(R.id.bundled_home_feed_dialog_title) protected FLStaticTextView titleView;
    @InjectView(R.id.bundled_home_feed_dialog_subtitle) protected FLStaticTextView subtitleView;
    @InjectView(R.id.bundled_home_feed_dialog_terms) protected FLTextView termsView;
    /**
     * True only when the onboarding overlay was inflated; measuring and layout branch on it.
     */
    private boolean hasOnboarding;

    @Override
    public void notify(Object sender, Object message, final Object data) {
        final Section section = (Section) sender;
        Section.Message update = (Section.Message) message;
        // Only the end of an update is handled, and the rebuild runs on the UI thread because
        // updateItem touches views.
        if(update == Section.Message.END_UPDATE) {
            FlipboardManager.instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FLObject dict = (FLObject) data;
                    // The data is cast to FLObject and read for a refresh flag, so an update
                    // without that flag leaves the cover unchanged.
                    if(dict.getBoolean("refresh")) {
                        updateItem(section);
                    }
                }
            });
        }
    }


    public HomeFeedCoverView(Context context) {
        super(context);
        socialFormatter = new SocialFormatter(context);
    }

    public HomeFeedCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        socialFormatter =  new SocialFormatter(context);
    }

    public HomeFeedCoverView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        socialFormatter =  new SocialFormatter(context);
    }


    protected void onFinishInflate() {
        imageView = (FLImageView) findViewById(R.id.cover_image_image);
        logoView = (ImageView) findViewById(R.id.cover_logo_image);
        titleText = (FLTextView) findViewById(R.id.cover_title_title);
        subtitleText = (FLTextView) findViewById(R.id.cover_title_subtitle);
        this.descriptionText = (FLTextView) findViewById(R.id.cover_title_description);
        attributionView = (AttributionSmall) findViewById(R.id.cover_attribution);
        titleColor = getResources().getColor(R.color.cover_title_text);
        // Example: on a 1080 by 1920 screen this is 2073600, so no image can score above that.
        maxPixels = AndroidUtil.getScreenWidth() * AndroidUtil.getScreenHeight();

        boolean testMode = BundledHomeFeedDialogExperiment.getTestGroup() != null && BundledHomeFeedDialogExperiment.getTestGroup().displayDialog;
        // The overlay is inflated before injection because the injected title, subtitle and terms
        // views live in that overlay layout.
        if (BundledHomeFeedOnboarding.isFirstLaunch() && !testMode) {
            hasOnboarding = true;
            // Set up overlaid views
            LayoutInflater.from(getContext()).inflate(R.layout.home_feed_cover_onboarding, this);
        }
        ButterKnife.inject(this);
        if (hasOnboarding) {
            // Fill the terms text with the terms of use and privacy policy links
            String termsUrl = FlipboardManager.instance.getConfig().TermsOfUseURLString;
            String privacyUrl = FlipboardManager.instance.getConfig().PrivacyPolicyURLString;
            AndroidUtil.setHtmlText(termsView, Format.format(getResources().getString(R.string.terms_and_privacy_format), termsUrl, privacyUrl));
            // With the overlay showing, the subtitle and description are hidden, and later
            // measuring skips them.
            subtitleText.setVisibility(GONE);
            descriptionText.setVisibility(GONE);
        }
    }

    public void setLayout(Layout l) {
        // Nothing happens when the layout is unchanged.
        if(layout != l) {
            layout = l;
            // Only the full-bleed layout skips its own drawing, since the image then covers the
            // whole view.
            setWillNotDraw(layout == Layout.FULL_BLEED);
            titleText.setTextColor(titleColor);

            // The attribution is inverted for full-bleed and image-bottom, where it sits over or
            // beside the image, and normal for image-middle.
            boolean useInverted = layout != Layout.IMAGE_MIDDLE;
            attributionView.setInverted(useInverted);
        }
    }

    @Override
    public final void bindItem(Section section, FeedItem item) {
    }

    @Override
    public FeedItem getItem() {
        return coverItem;
    }


    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view takes the full size its parent offers; children are then measured within it.
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(w, h);

        measureChild(logoView, widthMeasureSpec, heightMeasureSpec, 0, false);
        int top = 0;
        // Header texts are measured one after another, each passing the height used so far as
        // extra height, so each one gets only the space left.
        if (!hasOnboarding) {
            top += measureChild(subtitleText, widthMeasureSpec, heightMeasureSpec, top, false);
            top += measureChild(descriptionText, widthMeasureSpec, heightMeasureSpec, top, false);
        }
        int titleBlockHeight = measureChild(titleText, widthMeasureSpec, heightMeasureSpec, top, false);
        titleBlockHeight += measureChild(attributionView, widthMeasureSpec, heightMeasureSpec, top + titleBlockHeight, false);
        // The header block ends at the lower of the header texts and the logo plus top padding;
        // for example texts 120 and logo 80 with padding 16 give 120.
        int logoTitleBlockHeight = Math.max(top, logoView.getMeasuredHeight() + getPaddingTop());

        // Example: header 120 and title block 90 give an image offset of 0 for full-bleed, 120 for
        // image-bottom and 210 for image-middle, so with an exact height of 1000 and match-parent
        // height the image gets 1000, 880 or 790.
        switch(layout) {
            case FULL_BLEED: top = 0; break;
            case IMAGE_BOTTOM: top = logoTitleBlockHeight; break;
            case IMAGE_MIDDLE: top = logoTitleBlockHeight + titleBlockHeight; break;
        }
        // The image is measured with hasPadding true, so only the offset is subtracted and padding
        // and margins are ignored.
        measureChild(imageView, widthMeasureSpec, heightMeasureSpec, top, true);

        if (hasOnboarding) {
            int childHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            // The onboarding title and subtitle may be at most the width beside the logo, while
            // the terms may use the full width; all three heights are unspecified.
            int childWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(w - logoView.getMeasuredWidth(), View.MeasureSpec.AT_MOST);
            titleView.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            subtitleView.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            int termsMeasureSpec = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST);
            termsView.measure(termsMeasureSpec, childHeightMeasureSpec);
        }
    }

    /**
     * Returns the child's height including its top and bottom margins, or 0 when it is GONE. When
     * hasPadding is true no padding or margins are subtracted from the parent specs; extraHeight
     * is always subtracted from the height.
     */
    private int measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec, int extraHeight, boolean hasPadding) {
        int childHeight = 0;
        if(child.getVisibility() != GONE) {
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int horizontalPadding = hasPadding ? 0 : getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin;
            int verticalPadding = hasPadding ? 0 : getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin;
            child.measure(
                    getChildMeasureSpec(parentWidthMeasureSpec, horizontalPadding, lp.width),
                    getChildMeasureSpec(parentHeightMeasureSpec, verticalPadding + extraHeight, lp.height));
            childHeight = lp.topMargin + child.getMeasuredHeight() + lp.bottomMargin;
        }
        return childHeight;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int paddingLeft = getPaddingLeft();
        final int width = r - l;
        final int parentWidth = (width - paddingLeft - getPaddingRight());

        final int paddingTop = getPaddingTop();
        // The logo goes at the top left inside the padding; its bottom edge is kept for the header
        // block.
        int top = layoutHorizontal(logoView, parentWidth, paddingLeft, paddingTop, Gravity.LEFT);
        int blockTop;
        if (hasOnboarding) {
            // The onboarding title and subtitle start at the logo's right edge, the subtitle
            // directly under the title.
            int titleTop = layoutHorizontal(titleView, parentWidth, logoView.getRight(), paddingTop, Gravity.LEFT);
            blockTop = layoutHorizontal(subtitleView, parentWidth, logoView.getRight(), titleTop, Gravity.LEFT);
        } else {
            // Without onboarding, subtitle and description are right-aligned and stacked from the
            // top padding.
            blockTop = layoutHorizontal(subtitleText, parentWidth, paddingLeft, paddingTop, Gravity.RIGHT);
            blockTop = layoutHorizontal(descriptionText, parentWidth, paddingLeft, blockTop, Gravity.RIGHT);
        }
        // The header ends below whichever is lower, the header texts or the logo.
        blockTop = Math.max(blockTop, top);

        // Attribution goes at the bottom inside the padding and the title sits directly above it.
        top = b - t - getPaddingBottom();
        top = layoutBottomUp(attributionView, paddingLeft, top);
        top = layoutBottomUp(titleText, paddingLeft, top);
        // The header bottom is saved before full-bleed resets blockTop, because the terms text is
        // still placed against it.
        int headerBottom = blockTop;
        if(layout == Layout.FULL_BLEED) {
            blockTop = 0;
        }
        int left = 0;
        // The image spans the full width with no padding and runs from blockTop to the view's
        // bottom, so in full-bleed it fills the whole view.
        imageView.layout(left, blockTop, width, b - t);
        if (hasOnboarding) {
            // The terms text sits directly above the bottom of the header block.
            layoutBottomUp(termsView, left, headerBottom);
        }
    }

    /**
     * Places a visible child at topEdge plus its top margin and returns the next free top edge
     * below its bottom margin; a GONE child leaves topEdge unchanged.
     */
    private static int layoutHorizontal(View child, int parentWidth, int leftEdge, int topEdge, int gravity) {
        if (child.getVisibility() != GONE) {
            final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            final int w = child.getMeasuredWidth();
            final int h = child.getMeasuredHeight();

            final int horizontalGravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;

            int childLeft;
            switch (horizontalGravity) {
                case Gravity.CENTER_HORIZONTAL:
                    childLeft = ((parentWidth - w) / 2) + leftEdge;
                    break;
                case Gravity.RIGHT:
                    // Right alignment is measured from the left of the parent width, not from
                    // leftEdge: width 700, child 200 and right margin 10 give a left of 490.
                    childLeft = parentWidth - w - lp.rightMargin;
                    break;
                case Gravity.LEFT:
                default:
                    childLeft = lp.leftMargin + leftEdge;
            }

            final int childTop = topEdge + lp.topMargin;
            int childBottom = childTop + h;
            child.layout(childLeft, childTop, childLeft + w, childBottom);
            topEdge = childBottom + lp.bottomMargin;
        }
        return topEdge;
    }

    /**
     * Places a visible child so its bottom margin ends at bottomEdge and returns the edge above
     * its top margin. Example: edge 1000, bottom margin 8, height 60 and top margin 4 place the
     * child from 932 to 992 and return 928.
     */
    private static int layoutBottomUp(View child, int leftEdge, int bottomEdge) {
        if (child.getVisibility() != GONE) {
            final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            final int h = child.getMeasuredHeight();

            bottomEdge -= lp.bottomMargin;
            int childTop = bottomEdge - h;
            int childLeft = lp.leftMargin + leftEdge;
            int w = child.getMeasuredWidth();
            child.layout(childLeft, childTop, childLeft + w, bottomEdge);

            bottomEdge -= h;
            bottomEdge -= lp.topMargin;
        }
        return bottomEdge;
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The section must be set before attaching; adding the observer here and removing it on
        // detach keeps the two calls paired, and the cover is refreshed at once on attach.
        if(section != null) {
            section.addObserver(this);
            updateItem(section);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(section != null) section.removeObserver(this);
    }

    final void updateItem(final Section section) {
        if(section == null) return;
        final List<FeedItem> items = section.items;
        // With no items loaded yet, getItems runs on a background task and updateItem is retried
        // on the UI thread, so the view is filled only once the items exist.
        if(items == null) {
            FlipboardManager.instance.runTask("InterstitialView:updateItem", new Runnable() {
                @Override
                public void run() {
                    section.getItems();
                    FlipboardManager.instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateItem(section);
                        }
                    });
                }
            });
            return;
        }

        // An empty section leaves whatever the cover showed before.
        if(items.isEmpty()) {
            return;
        }

        FeedItem bestItem = null;
        int bestScore = -1;
        // The counter runs across group children as well, so at most twenty leaf items are scored,
        // and an item's position is its place in that flattened order.
        int i = 0;
        for(FeedItem coverCandidate : items) {
            if(i >= 20) break;
            if(coverCandidate.isGroup()) {
                for(FeedItem item : coverCandidate.items) {
                    if(i >= 20) break;
                    int score = coverScore(item, i);
                    // A strict comparison keeps the earlier item on a tie, for example two images
                    // both capped at screen area.
                    if(score > bestScore) {
                        bestScore = score;
                        bestItem = item;
                    }
                    i++;
                }
            } else {
                int score = coverScore(coverCandidate, i);
                if(score > bestScore) {
                    bestScore = score;
                    bestItem = coverCandidate;
                }
                i++;
            }
        }

        if(bestItem == null) {
            // When no item scores at least 0, the first item is used even if it is a group.
            bestItem = items.get(0);
        }

        setTag(bestItem);
        coverItem = bestItem;

        if(bestItem != null && bestItem.hasImage()) {
            Image image = bestItem.getImage();
            if(image != null) {
                // A nocrop hint switches the image view to fit alignment.
                if(image.original_hints != null) {
                    // if image has a nocrop hint then make sure to use the fit scale type
                    if (image.original_hints.contains("nocrop")) {
                        imageView.setAlign(FLImageView.Align.FIT);
                    }
                }

                // The original size is given to the image view before the image itself.
                imageView.setImageSize(image.original_width, image.original_height);
                imageView.setImage(bestItem.getImage());
            }
            imageView.setVisibility(VISIBLE);
        } else {
            // Without an image the image view is hidden.
            imageView.setVisibility(GONE);
        }

        String description;
        if (items != null && items.size() != 0) {
            StringBuilder builder = new StringBuilder();
            // One builder and one seen set are shared by every item, so text is built across items
            // and the set is handed to each call.
            HashSet<String> seen = new HashSet<>();
            // stops at the first item for which the formatter reports the text as complete
            descriptionLoop:
            for (FeedItem candidate : items) {
                if (candidate.isGroup()) {
                    for (FeedItem child : candidate.items) {
                        if (socialFormatter.appendSocialText(child, builder, seen)) {
                            break descriptionLoop;
                        }
                    }
                } else if (socialFormatter.appendSocialText(candidate, builder, seen)) {
                    break;
                }
            }
            description = builder.toString();
        } else {
            description = "";
        }
        this.descriptionText.setText(description);
        String couldBeNull = bestItem != null ? bestItem.getStrippedTitle() : null;
        // The title is shown only when the stripped title is non-empty; otherwise it is hidden.
        if(couldBeNull != null && couldBeNull.length() > 0) {
            titleText.setText(couldBeNull);
            titleText.setVisibility(VISIBLE);
        } else {
            titleText.setVisibility(GONE);
        }
        // Attribution is set from the section and the chosen item.
        attributionView.setItem(section, bestItem);
    }

    // -1 for items that can't be a cover, otherwise a score based on the image size
    private int coverScore(FeedItem item, int position) {
        // Every one of these must hold: not hidden on cover, nsfw at most 0, allowed on cover, has
        // an image that is not a graphic and can be cropped.
        boolean isCover =
                !item.hideOnCover &&
                        item.nsfw <= 0 &&
                        item.canShowOnCover() &&
                        item.hasImage() &&
                        !item.getImage().isGraphic() &&
                        !item.getImage().noCrop();
        if(!isCover) return -1;
        // Position 0 scores 0, so any later eligible item with a non-empty image outranks it.
        if(position == 0) return 0;
        Image image = item.getImage();
        int maxPixels = this.maxPixels;
        // Example: on a 1080 by 1920 screen a 500 by 400 image scores 200000, while a 4000 by 3000
        // image is capped at 2073600.
        int score = maxPixels < image.getNumPixels() ? maxPixels : image.getNumPixels();
        // updateItem passes positions 1 to 19 here, and position / 20 is 0 in integer division, so
        // the factor is 1 and the score stays the capped pixel count.
        score *= 1 - (position / 20);
        if(image.noCrop()) score /= 2;
        return score;
    }
}
