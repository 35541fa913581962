/*
 * Turns a list of items into grid cells, with an optional header row at the start. With a header,
 * position 0 shows the header and positions 1 to numColumns-1 show filler views. Those fillers
 * follow the header's height through the layout-change listener. Real items start at position
 * numColumns. Item views, view types and drag checks outside the header row go to the grid's view
 * adapter. The grid writes headerView directly and calls a(list) again after changing it, so the
 * header row is rebuilt.
 */
package flipboard.gui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FLDynamicGridView$FLDynamicGridAdapter extends org.askerov.dynamicgrid.BaseDynamicGridAdapter implements android.view.View.OnLayoutChangeListener {
    View headerView;
    List<View> fillerViews;
    List<?> items;
    final FLDynamicGridView gridView;

    /**
     * Static access used by the grid's listeners to test whether a header is set.
     */
    public static View getHeaderView(FLDynamicGridView$FLDynamicGridAdapter adapter) {
        return adapter.headerView;
    }

     FLDynamicGridView$FLDynamicGridAdapter(FLDynamicGridView gridView, Context context, int columnCount)
    {
        super(context, columnCount);
        this.gridView = gridView;
        // The column count is only the initial capacity; the list starts empty.
        fillerViews = new ArrayList<View>(columnCount);
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
    {
        if(headerView != null)
        {
            View fillerView;
            // After each header layout, every tracked filler gets the header's current height as
            // its minimum height.
            for(Iterator<View> iterator = fillerViews.iterator(); iterator.hasNext(); fillerView.setMinimumHeight(headerView.getHeight()))
                fillerView = iterator.next();

        }
    }

    @Override
    public final void a(List<?> list)
    {
        // The list is kept so setHeaderView can rebuild the cells when the header changes.
        items = list;
        // b() puts each placeholder at the front, so they land ahead of the real items.
        super.a(list);
        // fill the rest of the header's row with placeholder items
        if(headerView != null)
        {
            // One placeholder is added per column, so real items begin on the second row. Example:
            // with 3 columns, the first real item is at position 3.
            for(int i = 0; i < gridView.numColumns; i++)
                b(new Object());

        }
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        // With a header, the header row is disabled, so not every item is enabled.
        return headerView == null;
    }

    @Override
    public boolean isEnabled(int position)
    {
        // Positions below numColumns form the header row and are not clickable.
        return headerView == null || position >= gridView.numColumns;
    }

    @Override
    protected final boolean a(int position)
    {
        // Drag is allowed only outside the header row, only with a view adapter set, and only when
        // that adapter accepts the item.
        return isEnabled(position) && gridView.viewAdapter != null && gridView.viewAdapter.canDrag(getItem(position));
    }

    @Override
    public final void a(int originalPosition, int newPosition)
    {
        super.a(originalPosition, newPosition);
        // Keeps the drop position and its predecessor up to date during the move. It uses the same
        // first-slot rule as the long-click listener: no predecessor there.
        gridView.dropPosition = newPosition;
        if(newPosition == (getHeaderView(gridView.adapter) != null ? gridView.numColumns : 0))
            gridView.dropItem = null;
        else
            gridView.dropItem = gridView.adapter.getItem(newPosition - 1);
    }

    @Override
    public int getItemViewType(int position)
    {
        if(headerView != null)
        {
            // header view type
            if(position == 0)
                return -1606195;
            // filler view type
            if(position < gridView.numColumns)
                return -1606194;
        }
        // Outside the header row, the type comes from the view adapter, or 0 when none is set.
        return gridView.viewAdapter != null ? gridView.viewAdapter.getItemViewType(getItem(position)) : 0;
    }

    @Override
    public int getViewTypeCount()
    {
        int count;
        if(gridView.viewAdapter == null)
            count = 0;
        else
            count = gridView.viewAdapter.getViewTypeCount();
        // Two extra types cover the header and filler cells.
        return count + 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        switch(getItemViewType(position))
        {
        case -1606194:
            // c is the context held by the base adapter
            if(convertView == null)
                convertView = new FLDynamicGridView$FLDynamicGridAdapter$FillerView(this, c);
            // Fillers take the header's current height so the header row is even.
            convertView.setMinimumHeight(headerView.getHeight());
            break;
        case -1606195:
            // The header gets the grid's full width inside its padding. Any explicit height is
            // kept, otherwise wrap_content is used.
            int headerWidth = gridView.getMeasuredWidth() - gridView.getPaddingLeft() - gridView.getPaddingRight();
            if(headerView.getLayoutParams() != null)
                headerView.setLayoutParams(new android.widget.AbsListView.LayoutParams(headerWidth, headerView.getLayoutParams().height));
            else
                headerView.setLayoutParams(new android.widget.AbsListView.LayoutParams(headerWidth, android.widget.AbsListView.LayoutParams.WRAP_CONTENT));
            convertView = headerView;
            break;
        default:
            int itemPosition = position;
            if(headerView != null)
                itemPosition = position - gridView.numColumns;
            // Unlike the other branches, this one needs a view adapter to be set.
            convertView = gridView.viewAdapter.getView(itemPosition, getItem(position), convertView);
            break;
        }
        return convertView;
    }
}
