/*
 * A single line made of a publisher name, which fills the width, followed by a time-ago label.
 * setItem chooses both texts from the item and section, and hides the parts that are missing. When
 * neither part is shown, the whole line is removed. setTimeSpanVisible switches the time part on
 * or off separately and keeps that choice for later setItem calls.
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
 * The line under an item's title naming its publisher and how long ago it was published.
 */
public class AttributionPublisher extends LinearLayout {
    final TextView publisherView;
    final TextView timeView;
    /**
     * Remembered, so that setItem respects an earlier setTimeSpanVisible(false).
     */
    private boolean timeSpanVisible = true;

    public AttributionPublisher(Context context) {
        this(context, null);
    }

    public AttributionPublisher(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        publisherView = new TextView(context);
        publisherView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        publisherView.setSingleLine();
        publisherView.setEllipsize(TextUtils.TruncateAt.END);
        publisherView.setTextColor(Color.GRAY);
        timeView = new TextView(context);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        timeView.setSingleLine();
        timeView.setTextColor(Color.GRAY);
        // With width 0 and weight 1, the publisher takes all the room left by the time label and
        // ellipsizes at the end if too long.
        addView(publisherView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(timeView);
    }

    public void setItem(Section section, FeedItem item) {
        String publisher = ItemDisplayUtil.getSourceName(item);
        // In a section whose items share one author, the publisher name is dropped.
        if (publisher != null && section != null && section.isSameAuthor()) {
            publisher = null;
        }
        publisherView.setText(publisher);
        // INVISIBLE rather than GONE keeps the weighted space, so the time label stays at the
        // right end.
        publisherView.setVisibility(publisher != null ? View.VISIBLE : View.INVISIBLE);
        CharSequence time = item.hideTimelineDate ? null : ItemDisplayUtil.getTimeAgo(item);
        // The bullet separator is added only when a publisher name comes before it. For example,
        // "Reuters" with "2h" shows "Reuters • 2h", and "2h" alone shows "2h".
        timeView.setText(time != null ? (publisher != null ? " \u2022 " + time : time) : null);
        timeView.setVisibility(timeSpanVisible && time != null ? View.VISIBLE : View.GONE);
        setVisibility(publisher != null || (timeSpanVisible && time != null) ? View.VISIBLE : View.GONE);
    }

    public void setTimeSpanVisible(boolean visible) {
        timeSpanVisible = visible;
        // A null text reads back as empty, so a view without a time stays hidden even when turned
        // on.
        timeView.setVisibility(visible && timeView.getText().length() > 0 ? View.VISIBLE : View.GONE);
    }
}
