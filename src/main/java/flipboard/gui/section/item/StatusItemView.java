/*
 * Renders a status update as a picture above an inflated attribution view. The picture is taken
 * from the item's primary item when there is one, and it is hidden when there is no image. The
 * attribution is always bound to the outer item. Both views are created in onFinishInflate, so
 * binding before inflation finishes would find them null.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.item.ItemView;
import flipboard.gui.section.AttributionServiceInfo;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * A social status update: its picture, if it has one, above the attribution with the author, the
 * text and the social actions.
 */
public class StatusItemView extends LinearLayout implements ItemView {
    FLImageView imageView;
    AttributionServiceInfo statusView;
    private FeedItem item;

    public StatusItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView = new FLImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setVisibility(View.GONE);
        // A zero height with weight 1 lets the picture take the height the attribution leaves. It
        // starts hidden, so an item without an image gives all the room to the attribution.
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        // The view is inflated without a root, so it gets its layout params from the addView call
        // that follows.
        statusView = (AttributionServiceInfo) View.inflate(getContext(), R.layout.item_attribution, null);
        addView(statusView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void bindItem(Section section, FeedItem item) {
        this.item = item;
        setTag(item);
        // getPrimaryItem is read to choose the picture's source; a null result falls back to the
        // item itself.
        FeedItem primaryItem = item.getPrimaryItem() != null ? item.getPrimaryItem() : item;
        if (primaryItem.getImage() != null) {
            imageView.setImage(primaryItem.getImage());
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
        // Receives the outer item, not primaryItem, so the attribution shows the status itself.
        statusView.bind(section, item);
    }

    @Override
    public FeedItem getItem() {
        return item;
    }
}
