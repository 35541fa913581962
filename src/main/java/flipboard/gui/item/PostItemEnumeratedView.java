/*
 * Shows a number together with an item's title and subtitle. setNumber must be called before
 * bindItem, because the number is only turned into text there. onMeasure picks the arrangement:
 * number to the left in tablet mode, otherwise number on top. It stores that choice in a field
 * that onLayout reads, so layout depends on a preceding measure pass. onFinishInflate looks up the
 * three text views by id.
 */
package flipboard.gui.item;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/*
    An item view that shows a number beside or above the item's title and subtitle.
 */
public class PostItemEnumeratedView extends ViewGroup implements ItemView {
    FLStaticTextView titleView;
    FLStaticTextView numberView;
    FLStaticTextView subTitleView;
    FeedItem item;

    private int number;
    private Layout layout;
    /**
     * Field initialisers run after the super constructor and before the constructor body, so
     * gutter is already set when the constructor pads the view.
     */
    final private int gutter = getResources().getDimensionPixelSize(R.dimen.grid_padding);

    private enum Layout {
        numberLeft,
        numberTop
    }

    public PostItemEnumeratedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Phones get one gutter of padding on every side; other devices keep the inflated padding.
        if (FlipboardApplication.instance.isPhone()) {
            setPadding(gutter, gutter, gutter, gutter);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((Activity) getContext()).registerForContextMenu(this);
        titleView = (FLStaticTextView) findViewById(R.id.title);
        subTitleView = (FLStaticTextView) findViewById(R.id.subtitle);
        numberView = (FLStaticTextView) findViewById(R.id.number);
    }

    @Override
    public final void bindItem(Section section, FeedItem item) {
        this.item = item;
        setTag(item);

        final String displayTitle = ItemDisplayUtil.getDisplayTitle(item);
        titleView.setText(displayTitle);

        subTitleView.setText(ItemDisplayUtil.getSubtitle(item));
        // The number shown is whatever was set before this call; a later setNumber has no effect
        // until the next bind.
        numberView.setText(String.valueOf(this.number));
    }

    public void setNumber(int number) {
        this.number = number;
    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        final int totalWidth = MeasureSpec.getSize(widthSpec);
        final int totalHeight = MeasureSpec.getSize(heightSpec);
        int availableHeight = totalHeight;
        int availableWidth = totalWidth;

        // The view always claims the full spec sizes, whatever its children need.
        setMeasuredDimension(totalWidth, totalHeight);

        // The number is measured without limits, so it reports its natural size.
        numberView.measure(MeasureSpec.makeMeasureSpec(totalWidth, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(totalHeight, MeasureSpec.UNSPECIFIED));
        availableWidth -= getPaddingLeft() + getPaddingRight();
        availableHeight -= getPaddingTop() + getPaddingBottom();

        // In tablet mode the number takes a column of its width plus one gutter; otherwise it
        // takes a row of its own height.
        if (FlipboardApplication.instance.tabletMode) {
            layout = Layout.numberLeft;
            availableWidth -= numberView.getMeasuredWidth() + gutter;
        } else {
            layout = Layout.numberTop;
            availableHeight -= numberView.getMeasuredHeight();
        }

        titleView.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.AT_MOST));
        // The subtitle gets what the title and one gutter leave. For example, 200 available minus
        // a 60-pixel title and a 10-pixel gutter leaves at most 130.
        availableHeight -= (titleView.getMeasuredHeight() + gutter);
        subTitleView.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.AT_MOST));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        numberView.layout(left, top, left + numberView.getMeasuredWidth(), top + numberView.getMeasuredHeight());
        // layout was set in the last onMeasure and decides whether the text shifts right or down
        // past the number.
        if (layout == Layout.numberLeft) {
            left += numberView.getMeasuredWidth() + gutter;
        } else {
            top += numberView.getMeasuredHeight();
        }
        titleView.layout(left, top, left + titleView.getMeasuredWidth(), top + titleView.getMeasuredHeight());
        // The one-gutter gap here matches the gutter subtracted in onMeasure.
        top += titleView.getMeasuredHeight() + gutter;
        subTitleView.layout(left, top, left + subTitleView.getMeasuredWidth(), top + subTitleView.getMeasuredHeight());
    }
}
