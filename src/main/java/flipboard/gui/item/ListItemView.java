/*
 * Vertical layout with a title and a container of rows. The rows are rebuilt on each bindItem from
 * the item's referredByItems, up to MAX_ROWS. The click listener set on the view is kept and given
 * to every row. Each row is tagged with its item, so the listener can find which item was tapped.
 */
package flipboard.gui.item;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.gui.section.ItemDisplayUtil;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * A list item: its title over a row for each item that it groups, with that item's title and
 * source. Tapping a row opens that item.
 */
public class ListItemView extends LinearLayout implements ItemView {
    /**
     * Referred items after the eighth are not shown.
     */
    static final int MAX_ROWS = 8;
    final TextView titleView;
    final LinearLayout rowsView;
    private FeedItem item;
    private View.OnClickListener rowClickListener;

    public ListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setTextColor(Color.BLACK);
        addView(titleView);
        rowsView = new LinearLayout(context);
        rowsView.setOrientation(VERTICAL);
        addView(rowsView);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        super.setOnClickListener(listener);
        // Kept so rows made by later binds get the same listener; rows already present get it in
        // the loop below.
        rowClickListener = listener;
        for (int i = 0; i < rowsView.getChildCount(); i++) {
            rowsView.getChildAt(i).setOnClickListener(listener);
        }
    }

    @Override
    public void bindItem(Section section, FeedItem item) {
        this.item = item;
        titleView.setText(ItemDisplayUtil.getDisplayTitle(item));
        // Old rows are dropped, since the view may be bound again to another item.
        rowsView.removeAllViews();
        // The rows are already cleared, so an item with no referred items shows just its title.
        if (item.referredByItems == null) {
            return;
        }
        int padding = (int) (6 * getResources().getDisplayMetrics().density);
        // For example, 12 referred items give 8 rows, and 3 give 3.
        int rows = Math.min(MAX_ROWS, item.referredByItems.size());
        for (int i = 0; i < rows; i++) {
            FeedItem rowItem = item.referredByItems.get(i);
            TextView row = new TextView(getContext());
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            row.setTextColor(Color.DKGRAY);
            row.setPadding(0, padding, 0, padding);
            String title = ItemDisplayUtil.getDisplayTitle(rowItem);
            String source = ItemDisplayUtil.getSourceName(rowItem);
            // Title and source are joined with an em dash when both exist; otherwise the title
            // alone is shown, which may itself be null.
            row.setText(source != null && title != null ? title + " \u2014 " + source : title);
            // The tag lets the shared click listener tell which item was tapped.
            row.setTag(rowItem);
            row.setOnClickListener(rowClickListener);
            rowsView.addView(row);
        }
    }

    @Override
    public FeedItem getItem() {
        return item;
    }
}
