/*
 * Starts a drag when a grid item is long-pressed. It runs only if dragging is enabled and the
 * adapter's a(position) check accepts the item. It records the dragged item and its position, and
 * the item just before it. The drop listener later reports these values.
 */
package flipboard.gui;

import android.view.View;
import android.widget.AdapterView;

import org.askerov.dynamicgrid.DynamicGridView;

class FLDynamicGridView$2 implements AdapterView.OnItemLongClickListener {
    final FLDynamicGridView dynamicGridView;

    FLDynamicGridView$2(FLDynamicGridView view) {
        dynamicGridView = view;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (dynamicGridView.dragEnabled && dynamicGridView.adapter.a(position)) {
            dynamicGridView.dragPosition = position;
            dynamicGridView.dragItem = dynamicGridView.adapter.getItem(position);
            dynamicGridView.dropPosition = position;
            // The first draggable slot is 0 without a header, or numColumns with one, because the
            // header row takes that many positions. An item in that slot has no predecessor, so
            // dropItem stays null. Example: with 3 columns and a header, a long press at 3 gives
            // null, and a press at 4 gives the item at 3.
            if (position == (FLDynamicGridView$FLDynamicGridAdapter.getHeaderView(dynamicGridView.adapter) == null ? 0 : dynamicGridView.numColumns)) {
                dynamicGridView.dropItem = null;
            } else {
                dynamicGridView.dropItem = dynamicGridView.adapter.getItem(position - 1);
            }
            // enter the grid's edit mode and start dragging at this position
            if (dynamicGridView.e) {
                dynamicGridView.requestDisallowInterceptTouchEvent(true);
                if (DynamicGridView.b() && dynamicGridView.d) {
                    dynamicGridView.a();
                }
                if (position != -1 && dynamicGridView.f != null) {
                    dynamicGridView.a(position);
                }
                dynamicGridView.c = true;
                dynamicGridView.dragging = true;
            }
            // Returning true consumes the long press. Returning false leaves it unhandled when
            // drag is off or the item may not be dragged.
            return true;
        }
        return false;
    }
}
