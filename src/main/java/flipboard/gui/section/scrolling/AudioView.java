/*
 * Renders an audio item in the scrolling section, with a square artwork image added after
 * inflation and the controls added after it. Binding hands the section and item to the base
 * class's bind, passing a third argument that depends on isPaged.
 */
package flipboard.gui.section.scrolling;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import flipboard.gui.FLImageView;
import flipboard.gui.item.AudioItemViewBase;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * An audio item on a phone: its artwork, title and a play button, above the attribution. The
 * button plays or pauses the item and follows the player's state.
 */
public class AudioView extends AudioItemViewBase {
    /**
     * Must be set before bindItem, because it is only read there.
     */
    public boolean isPaged;

    public AudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int size = (int) (160 * getResources().getDisplayMetrics().density);
        imageView = new FLImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Added before addControls runs, so it precedes any views that call adds.
        addView(imageView, new LayoutParams(size, size));
        addControls();
    }

    @Override
    public void bindItem(Section section, FeedItem item) {
        setTag(item);
        // Passes 3 when the view is paged and 2 otherwise.
        bind(section, item, isPaged ? 3 : 2);
    }
}
