/*
 * Renders the cover page of a section as a picture across the whole page, with a translucent text
 * box at the bottom. The text box holds the section's title, the cover item's title and its
 * attribution. Every view is built in the constructor, so bindItem can run as soon as the view
 * exists. Each bind replaces the picture, the titles and the attribution item.
 */
package flipboard.gui.section.scrolling.header;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.gui.FLImageView;
import flipboard.gui.item.ItemView;
import flipboard.gui.section.AttributionSmall;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * The cover page of a section: the cover item's picture across the page, with the section's title
 * and the cover story's title and attribution over its lower part.
 */
public class SectionCover extends FrameLayout implements ItemView {
    protected final FLImageView imageView;
    protected final LinearLayout textBox;
    protected final TextView sectionTitleView;
    protected final TextView itemTitleView;
    protected final AttributionSmall attributionView;
    private FeedItem item;

    public SectionCover(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        imageView = new FLImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The image is cropped to fill the page; the black background only shows where no image
        // has loaded.
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        textBox = new LinearLayout(context);
        textBox.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textBox.setPadding(padding, padding, padding, padding);
        // A black band at about 50% opacity (0x80) behind the white text.
        textBox.setBackgroundColor(Color.argb(0x80, 0, 0, 0));
        sectionTitleView = new TextView(context);
        sectionTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        sectionTitleView.setTextColor(Color.WHITE);
        textBox.addView(sectionTitleView);
        itemTitleView = new TextView(context);
        itemTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        itemTitleView.setTextColor(Color.WHITE);
        itemTitleView.setMaxLines(3);
        textBox.addView(itemTitleView);
        attributionView = new AttributionSmall(context);
        // The attribution is inverted here to match the dark band, and it is inverted again after
        // each bind.
        attributionView.setInverted(true);
        textBox.addView(attributionView);
        // Bottom gravity pins the text box to the lower edge, over the picture.
        addView(textBox, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    @Override
    public void bindItem(Section section, FeedItem item) {
        this.item = item;
        setTag(item);
        // The picture comes from the cover item, while the large title above comes from the
        // section.
        imageView.setImage(item.getImage());
        sectionTitleView.setText(section.getDisplayTitle());
        String title = ItemDisplayUtil.getDisplayTitle(item);
        itemTitleView.setText(title);
        // A null item title removes its line, so the attribution sits right under the section
        // title.
        itemTitleView.setVisibility(title != null ? View.VISIBLE : View.GONE);
        attributionView.setItem(section, item);
        // Inverted again after setItem, so the attribution keeps its light-on-dark form on every
        // bind.
        attributionView.setInverted(true);
    }

    @Override
    public FeedItem getItem() {
        return item;
    }
}
