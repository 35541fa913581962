package flipboard.gui.section.item;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.gui.item.ItemView;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * A native ad in the feed: an ad label above the view of the item the ad carries.
 */
public class NativeAdItemView extends LinearLayout implements ItemView {
    final TextView labelView;
    ViewGroup childView;
    private FeedItem item;

    public NativeAdItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        labelView = new TextView(context);
        labelView.setText(R.string.ad_label_tile);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        labelView.setTextColor(Color.GRAY);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        labelView.setPadding(padding, padding / 2, padding, padding / 2);
        addView(labelView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setChildView(ViewGroup child) {
        if (childView != null) {
            removeView(childView);
        }
        childView = child;
        if (child != null) {
            addView(child, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
    }

    @Override
    public void bindItem(Section section, FeedItem item) {
        this.item = item;
        setTag(item);
        if (childView instanceof ItemView && item.refersTo != null) {
            ((ItemView) childView).bindItem(section, item.refersTo);
        }
    }

    @Override
    public FeedItem getItem() {
        return item;
    }
}
