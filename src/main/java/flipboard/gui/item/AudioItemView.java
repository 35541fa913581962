/*
 * Tablet layout of an audio item. After inflation it fixes the artwork to a 240 dp square and adds
 * the shared controls below it.
 */
package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * An audio item on a tablet: its artwork (the image of the layout), title and a play button,
 * above the attribution. The button plays or pauses the item and follows the player's state.
 */
public class AudioItemView extends AudioItemViewBase {

    public AudioItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 240 dp in pixels; for example 480 at density 2.
        int size = (int) (240 * getResources().getDisplayMetrics().density);
        imageView = (FLImageView) findViewById(R.id.item_image_container);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new LayoutParams(size, size));
        // Must come after imageView is found, because the controls are appended after the inflated
        // artwork in the vertical layout.
        addControls();
    }

    @Override
    public void bindItem(Section section, FeedItem item) {
        // Tags the artwork with the item, then binds with a title of at most three lines.
        imageView.setTag(item);
        bind(section, item, 3);
    }
}
