package flipboard.gui.section.item;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.gui.item.ItemView;
import flipboard.gui.section.ItemDisplayUtil;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * An activity on an item (someone liked, shared or commented on it): a line saying who and when,
 * above the view of the item itself.
 */
public class ActivityItemView extends LinearLayout implements ItemView {
    final TextView headerView;
    ViewGroup childView;
    private FeedItem item;

    public ActivityItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        headerView = new TextView(context);
        headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        headerView.setTextColor(Color.DKGRAY);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        headerView.setPadding(padding, padding, padding, padding / 2);
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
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
        StringBuilder header = new StringBuilder();
        String who = item.authorDisplayName;
        if (who != null) {
            header.append(who);
        }
        String text = item.getPlainText();
        if (text != null && text.length() > 0) {
            header.append(header.length() > 0 ? " " : "").append(text);
        }
        CharSequence time = ItemDisplayUtil.getTimeAgo(item);
        if (time != null) {
            header.append(header.length() > 0 ? " \u2022 " : "").append(time);
        }
        headerView.setText(header);
        if (childView instanceof ItemView && item.refersTo != null) {
            ((ItemView) childView).bindItem(section, item.refersTo);
        }
    }

    @Override
    public FeedItem getItem() {
        return item;
    }
}
