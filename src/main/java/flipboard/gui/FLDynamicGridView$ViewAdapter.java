/*
 * Callbacks the grid uses to build cells by view type, route taps, ask whether an item may be
 * dragged, and report where a dragged item landed.
 */
package flipboard.gui;

import android.view.View;

/**
 * Supplies the cells of an FLDynamicGridView and handles taps and drags on them. Positions exclude
 * the header row.
 */
public interface FLDynamicGridView$ViewAdapter {

    int getViewTypeCount();

    int getItemViewType(Object item);

    View getView(int position, Object item, View convertView);

    void onItemClick(Object item);

    boolean canDrag(Object item);

    /**
     * The item dragged from fromPosition was dropped at toPosition, after afterItem (null when it
     * was dropped first).
     */
    void onItemMoved(int fromPosition, Object item, int toPosition, Object afterItem);
}
