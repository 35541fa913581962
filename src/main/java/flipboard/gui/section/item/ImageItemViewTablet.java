/*
 * Renders an image item in the tablet style, with one fixed look: the whole image is fitted on a
 * black page, under a translucent dark caption with white text. The look is applied once, after
 * inflation, and bindItem only needs to fill in content.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * A picture or video item on a tablet: the whole image on a dark page, with the title and
 * attribution below it.
 */
public class ImageItemViewTablet extends ImageItemViewBase {

    public ImageItemViewTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setBackgroundColor(Color.BLACK);
        // addCaption has to run first, because the lines after it use imageView, captionView,
        // titleView and attributionView, which are set there.
        addCaption(12, 18, 2);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        captionView.setBackgroundColor(Color.argb(0x99, 0, 0, 0));
        titleView.setTextColor(Color.WHITE);
        attributionView.setInverted(true);
    }

    @Override
    public void bindItem(Section section, FeedItem item) {
        super.bindItem(section, item);
        // Sets the inverted attribution again after the base bind has passed the item to it, so
        // the attribution keeps its light-on-dark form on every bind.
        attributionView.setInverted(true);
    }
}
