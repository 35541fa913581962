/*
 * Shows two ellipsized single-line labels for a feed item. The first names the author of the
 * item's primary item, or its source. The second joins the item's reason and its time ago. setItem
 * fills both, and an empty label is hidden (GONE); collapsed records whether the second line was
 * hidden. setInverted switches the text colors between dark and light backgrounds, and the
 * constructor calls it to set the starting colors.
 */
package flipboard.gui.section;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * A one- or two-line attribution: who shared the item (or its source) and, below, why it is in the
 * section and when. It is collapsed to one line when there is nothing for the second.
 */
public class AttributionSmall extends LinearLayout {
    public final TextView primaryView;
    public final TextView secondaryView;
    /**
     * True after setItem when the second line has nothing to show.
     */
    public boolean collapsed;
    private boolean inverted;

    public AttributionSmall(Context context) {
        this(context, null);
    }

    public AttributionSmall(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        primaryView = new TextView(context);
        primaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        primaryView.setSingleLine();
        primaryView.setEllipsize(TextUtils.TruncateAt.END);
        secondaryView = new TextView(context);
        secondaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        secondaryView.setSingleLine();
        secondaryView.setEllipsize(TextUtils.TruncateAt.END);
        addView(primaryView);
        addView(secondaryView);
        setInverted(false);
    }

    public void setItem(Section section, FeedItem item) {
        // Shared items are attributed to their primary item when there is one, otherwise to the
        // item itself.
        FeedItem primaryItem = item.getPrimaryItem() != null ? item.getPrimaryItem() : item;
        String who = primaryItem.getAuthorDisplayName();
        if (who == null) {
            who = ItemDisplayUtil.getSourceName(primaryItem);
        }
        setText(primaryView, who);
        String reason = item.reason != null ? item.reason.text : null;
        CharSequence time = item.hideTimelineDate ? null : ItemDisplayUtil.getTimeAgo(item);
        String secondary;
        // With reason "Trending" and time "2h", the second line reads "Trending • 2h"; with only
        // one of them, it shows that one alone.
        if (reason != null && time != null) {
            secondary = reason + " \u2022 " + time;
        } else {
            secondary = reason != null ? reason : time != null ? time.toString() : null;
        }
        setText(secondaryView, secondary);
        collapsed = secondaryView.getVisibility() == View.GONE;
    }

    private static void setText(TextView view, String text) {
        view.setText(text);
        // Both null and empty text hide the label, so a blank line never takes height.
        view.setVisibility(text != null && text.length() > 0 ? View.VISIBLE : View.GONE);
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
        primaryView.setTextColor(inverted ? Color.WHITE : Color.BLACK);
        secondaryView.setTextColor(inverted ? Color.LTGRAY : Color.GRAY);
    }

    public boolean isInverted() {
        return inverted;
    }
}
