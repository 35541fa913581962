/*
 * Sizes and places a magazine cover with its text laid over it, and an optional description and
 * follow button stacked beneath. The constructors read two size ratios. onFinishInflate injects
 * the child fields and caches the gutter and shadow sizes, so it must run before any measure or
 * layout. onMeasure derives the cover size from the available height, and onLayout centres the
 * whole block vertically. bindItem fills the text from a FeedItem and shows or hides the sponsor
 * label.
 */
package flipboard.gui.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLTextView;
import flipboard.gui.FLViewGroup;
import flipboard.gui.FollowButton;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.Section;
import flipboard.usage.UsageEvent$FollowFrom;
import flipboard.util.JavaUtil;

/**
 * A magazine tile for a paginated magazine box: a cover view with the title,
 * author and an optional sponsored label laid over it, followed by an optional
 * description and follow button.
 */
public class PaginatedMagazineTile extends FLViewGroup implements ItemView {

    public View whiteBorderView;
    public FollowButton followButton;

    public FLTextView titleView;
    public FLTextView subTitleView;
    public FLTextView descriptionView;

    private FeedItem item;
    private int gutter;
    private int shadowHeight;
    private float widthRatio;
    private float heightRatio;

    public FLLabelTextView sponsorLabel;

    public PaginatedMagazineTile(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public PaginatedMagazineTile(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public PaginatedMagazineTile(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    /**
     * Defaults are a width ratio of 0.8 and a height ratio of 1. When attributes are given,
     * indices 0 and 1 of the CarouselView styleable are read and clamped to [0, 1], so a value of
     * 1.5 becomes 1.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        float widthRatio = .8f;
        float heightRatio = 1f;
        if (attrs != null) {
            final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CarouselView);
            widthRatio = JavaUtil.clamp(ta.getFloat(0, .8f), 0f, 1f);
            heightRatio = JavaUtil.clamp(ta.getFloat(1, 1f), 0f, 1f);
        }

        this.widthRatio = widthRatio;
        this.heightRatio = heightRatio;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // gutter is used for every inset and spacing in measure and layout; shadowHeight is only
        // subtracted in onLayout when a follow button exists.
        ButterKnife.inject(this);

        gutter = getContext().getResources().getDimensionPixelSize(R.dimen.grid_padding);
        shadowHeight = getContext().getResources().getDrawable(R.drawable.fl_shadow).getIntrinsicHeight();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec) - getPaddingLeft() - getPaddingRight();
        // Only this share of the padded height is used for sizing the children.
        int height = (int) ((MeasureSpec.getSize(heightSpec) - getPaddingTop() - getPaddingBottom()) * heightRatio);

        // The tile width is derived from the available height
        width = (int) (height * widthRatio);
        // The cover keeps a 4:5 width-to-height shape, capped below the height. Example: height
        // 500, gutter 10, width ratio 1 gives width 500, stack 460 and cover height 575; that is
        // at least 500, so the cover becomes 400 tall and 320 wide.
        int stackSize = width - gutter * 4;
        int viewWidth = stackSize * 5 / 4;
        if (viewWidth >= height) {
            viewWidth = height * 4 / 5;
            stackSize = viewWidth * 4 / 5;
        }

        // viewWidth is used as the cover's height here, and stackSize as its width.
        whiteBorderView.measure(MeasureSpec.makeMeasureSpec(stackSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY));

        // Text overlaid on the cover is inset by one gutter on each side and may grow to any
        // height.
        stackSize = stackSize - gutter * 2;
        titleView.measure(MeasureSpec.makeMeasureSpec(stackSize, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        if (sponsorLabel != null && sponsorLabel.getVisibility() != View.GONE) {
            sponsorLabel.measure(MeasureSpec.makeMeasureSpec(stackSize, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }

        subTitleView.measure(MeasureSpec.makeMeasureSpec(stackSize, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // height now holds the space left below the cover for the follow button and the
        // description.
        height -= viewWidth;

        if (followButton != null) {
            followButton.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height -= followButton.getMeasuredHeight();
        }

        if (descriptionView != null) {
            // The description is capped by the height still left after the cover and the follow
            // button.
            descriptionView.measure(MeasureSpec.makeMeasureSpec(width  - gutter * 2, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        }
        // The tile always reports the full spec sizes, whatever its children measured.
        setMeasuredDimension(MeasureSpec.getSize(widthSpec), MeasureSpec.getSize(heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int jleft = getPaddingLeft();
        int jwidth = right - left - getPaddingRight();
        int jtop = getPaddingTop();
        // jheight starts as the free vertical space once the cover's total height is removed. It
        // is then reduced by the shadow and by room for three description lines plus that view's
        // margins.
        int jheight = bottom - top - getPaddingBottom() - jtop - getTotalChildHeight(whiteBorderView);
        if (followButton != null) {
            jheight -= shadowHeight;
        }

        if (descriptionView != null) {
            ViewGroup.MarginLayoutParams params = (MarginLayoutParams) descriptionView.getLayoutParams();
            jheight -= descriptionView.getLineHeight() * 3 + params.topMargin + params.bottomMargin;
        }

        // Half the free space goes above the block, which centres it; 100 spare pixels shift it
        // down by 50.
        jtop += jheight / 2;
        int startStackingAtTop = jtop;

        startStackingAtTop += layoutChildFromTop(whiteBorderView, startStackingAtTop, jleft, jwidth, 1);
        // belowCover marks where the description and follow button start stacking.
        int belowCover = startStackingAtTop;

        // The title restarts one gutter below the cover's top, so title and subtitle sit over the
        // cover rather than after it.
        startStackingAtTop = jtop + gutter;
        startStackingAtTop += layoutChildFromTop(titleView, startStackingAtTop, jleft, jwidth, 1);

        if (sponsorLabel != null && sponsorLabel.getVisibility() != View.GONE) {
            // The sponsor label is given a position one gutter above the cover's bottom edge.
            layoutChild(sponsorLabel, jtop + whiteBorderView.getMeasuredHeight() - gutter, jleft, jwidth);
        }

        layoutChildFromTop(subTitleView, startStackingAtTop, jleft, jwidth, 1);

        startStackingAtTop = belowCover;
        startStackingAtTop += layoutChildFromTop(descriptionView, startStackingAtTop, jleft, jwidth, 1);

        layoutChildFromTop(followButton, startStackingAtTop, jleft, jwidth, 1);
    }

    @Override
    public final void bindItem(Section section, FeedItem item) {
        this.item = item;

        titleView.setText(item.getTitle());

        // This yields the localized "by" string with the author's name, or an empty string when
        // the name is null or empty.
        String author = (item.getAuthorDisplayName() != null && !item.getAuthorDisplayName().isEmpty()) ? String.format(getResources().getString(R.string.flipboard_by_x), item.getAuthorDisplayName()) : "";
        subTitleView.setText(author);

        if (descriptionView != null) {
            String description = item.getDescription();
            descriptionView.setText(description);
        }

        if (followButton != null) {
            // The follow button is reconfigured on every bind with a fresh section link built from
            // this item.
            followButton.setSectionLink(new FeedSectionLink(this.item));
            followButton.setInverted(true);
            followButton.centerIcon();
            followButton.setFrom(UsageEvent$FollowFrom.pagebox);
        }

        if (sponsorLabel != null) {
            // GONE also makes onMeasure and onLayout skip the label for unsponsored items.
            if (this.item.sponsored) {
                sponsorLabel.setText(getResources().getString(R.string.ad_label_tile).toUpperCase());
                sponsorLabel.setVisibility(View.VISIBLE);
            } else {
                sponsorLabel.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public FeedItem getItem() {
        return item;
    }
}
