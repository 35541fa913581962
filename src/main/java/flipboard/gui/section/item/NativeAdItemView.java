/*
 * Renders a native ad as a labeled item, with a small gray ad label above the child view of the
 * item the ad carries. Binding tags this view with the ad item and then binds the child to the
 * item it refers to.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * A native ad in the feed: an ad label above the view of the item the ad carries.
 */
public class NativeAdItemView extends LabeledItemView {
    final TextView labelView;

    public NativeAdItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The label is added in the constructor, before any child view is set, so it always comes
        // first in the vertical stack. It is 11 sp, gray, with 4 dp padding on top.
        labelView = addLabel(11, Color.GRAY, 4);
        labelView.setText(R.string.ad_label_tile);
    }

    @Override
    public void bindItem(Section section, FeedItem item) {
        // The tag holds the ad item itself, while the child is bound to item.refersTo.
        setTag(item);
        super.bindItem(section, item);
    }
}
