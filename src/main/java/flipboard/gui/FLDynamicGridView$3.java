/*
 * Ends a drag when the grid reports a drop. It clears the dragging flags and releases the
 * touch-intercept lock that the long-click listener took. It then reports the move to the view
 * adapter and resets the drag and drop fields.
 */
package flipboard.gui;

import org.askerov.dynamicgrid.DynamicGridView;

class FLDynamicGridView$3 implements DynamicGridView.OnDropListener {
    final FLDynamicGridView dynamicGridView;

    FLDynamicGridView$3(FLDynamicGridView view) {
        dynamicGridView = view;
    }

    @Override
    public final void a() {
        // The block runs only after the long-click listener set c to true. Clearing c here makes a
        // repeated drop report do nothing.
        if(dynamicGridView.c) {
            // leave the grid's edit mode
            dynamicGridView.c = false;
            dynamicGridView.dragging = false;
            dynamicGridView.requestDisallowInterceptTouchEvent(false);
            if (DynamicGridView.b() && dynamicGridView.d) {
                dynamicGridView.a(true);
            }
            if (dynamicGridView.viewAdapter != null) {
                // With a header, both positions are shifted back by numColumns so the view adapter
                // sees indexes into its own items. Example: with 3 columns, a drag from 5 to 3 is
                // reported as 2 to 0.
                if (FLDynamicGridView$FLDynamicGridAdapter.getHeaderView(dynamicGridView.adapter) != null) {
                    dynamicGridView.viewAdapter.onItemMoved(dynamicGridView.dragPosition - dynamicGridView.numColumns, dynamicGridView.dragItem, dynamicGridView.dropPosition - dynamicGridView.numColumns, dynamicGridView.dropItem);
                } else {
                    dynamicGridView.viewAdapter.onItemMoved(dynamicGridView.dragPosition, dynamicGridView.dragItem, dynamicGridView.dropPosition, dynamicGridView.dropItem);
                }
            }

            // These are cleared only after onItemMoved has read them.
            dynamicGridView.dragPosition = -1;
            dynamicGridView.dragItem = null;
            dynamicGridView.dropPosition = -1;
            dynamicGridView.dropItem = null;
        }
    }
}
