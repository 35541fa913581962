/*
 * Shows a picture or video item as an image with a caption laid over its bottom edge. The caption
 * is a vertical strip holding the title above the attribution. Subclasses must call addCaption
 * once their layout has been inflated, and only after that may bindItem run. addCaption finds the
 * image view and creates the other three views, so every field stays null until then. bindItem
 * then fills the image, title and attribution from one FeedItem.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.item.ItemView;
import flipboard.gui.section.AttributionSmall;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * A picture or video item: the image of the layout, with the title and attribution in a caption
 * along its bottom.
 */
public abstract class ImageItemViewBase extends FrameLayout implements ItemView {
    FLImageView imageView;
    LinearLayout captionView;
    TextView titleView;
    AttributionSmall attributionView;
    private FeedItem item;

    public ImageItemViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Finds the image and adds the caption, padded padding dp: the title (textSize sp, up to
     * maxLines lines) over the attribution.
     */
    protected final void addCaption(int padding, int textSize, int maxLines) {
        // The image view comes from the inflated layout and not from this method, so calling
        // addCaption before inflation ends leaves it null.
        imageView = (FLImageView) findViewById(R.id.item_image_container);
        captionView = new LinearLayout(getContext());
        captionView.setOrientation(LinearLayout.VERTICAL);
        // Converts dp to pixels and truncates: padding 8 at density 2.75 gives 22 px.
        int pixels = (int) (padding * getResources().getDisplayMetrics().density);
        captionView.setPadding(pixels, pixels, pixels, pixels);
        titleView = new TextView(getContext());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        titleView.setMaxLines(maxLines);
        captionView.addView(titleView);
        attributionView = new AttributionSmall(getContext());
        captionView.addView(attributionView);
        // Bottom gravity inside this FrameLayout places the caption over the lower part of the
        // image, so it does not sit below it.
        addView(captionView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    @Override
    public void bindItem(Section section, FeedItem item) {
        this.item = item;
        // The image view carries the bound item as its tag, so code that only holds the image view
        // can still reach the item.
        imageView.setTag(item);
        imageView.setImage(item.getImage());
        String title = ItemDisplayUtil.getDisplayTitle(item);
        titleView.setText(title);
        // A null display title removes the title line entirely, so the attribution moves up to the
        // top of the caption.
        titleView.setVisibility(title != null ? View.VISIBLE : View.GONE);
        attributionView.setItem(section, item);
    }

    @Override
    public FeedItem getItem() {
        return item;
    }
}
