/*
 * Item view that puts a header line above what LabeledItemView shows for the item. The header
 * joins the author's name, the item's plain text and its relative time, skipping any part that is
 * missing.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import flipboard.gui.section.ItemDisplayUtil;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * An activity on an item (someone liked, shared or commented on it): a line saying who and when,
 * above the view of the item itself.
 */
public class ActivityItemView extends LabeledItemView {
    final TextView headerView;

    public ActivityItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerView = addLabel(13, Color.DKGRAY, 8);
    }

    @Override
    public void bindItem(Section section, FeedItem item) {
        StringBuilder header = new StringBuilder();
        String who = item.authorDisplayName;
        if (who != null) {
            header.append(who);
        }
        String text = item.getPlainText();
        if (text != null && text.length() > 0) {
            // Parts are joined with a space, or a bullet before the time. For example, no author,
            // text "shared" and time "5m" give "shared • 5m", and with nothing present the header
            // is empty.
            header.append(header.length() > 0 ? " " : "").append(text);
        }
        CharSequence time = ItemDisplayUtil.getTimeAgo(item);
        if (time != null) {
            header.append(header.length() > 0 ? " \u2022 " : "").append(time);
        }
        headerView.setText(header);
        // The header text is set before the superclass binds the item.
        super.bindItem(section, item);
    }
}
