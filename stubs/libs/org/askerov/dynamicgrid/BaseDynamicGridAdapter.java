/*
 * Stand-in for askerov DynamicGrid (not served here): the adapter of a DynamicGridView, holding
 * its own copy of the items so a drag can reorder them. Only the members
 * flipboard.gui.FLDynamicGridView and FLDynamicGridView$FLDynamicGridAdapter use, under their names.
 */
package org.askerov.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDynamicGridAdapter extends BaseAdapter {
    /**
     * The context the adapter was made with.
     */
    protected final Context c;
    /**
     * The grid's column count.
     */
    public int d;

    private final List<Object> items = new ArrayList<Object>();

    protected BaseDynamicGridAdapter(Context context, int columnCount) {
        c = context;
        d = columnCount;
    }

    /**
     * Replaces the items with a copy of list.
     */
    public void a(List<?> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Puts item at the start of the items.
     */
    public void b(Object item) {
        items.add(0, item);
        notifyDataSetChanged();
    }

    /**
     * Whether an item may be dragged from, or dropped at, position.
     */
    protected boolean a(int position) {
        return true;
    }

    /**
     * Moves the item at originalPosition to newPosition, shifting the items between.
     */
    public void a(int originalPosition, int newPosition) {
        if (originalPosition >= 0 && originalPosition < items.size() && newPosition >= 0 && newPosition < items.size()) {
            items.add(newPosition, items.remove(originalPosition));
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
