/*
 * Forwards each grid item click to the grid's view adapter, handing it the item object looked up
 * by position rather than the raw position.
 */
package flipboard.gui;

import android.view.View;
import android.widget.AdapterView;

class FLDynamicGridView$1 implements AdapterView.OnItemClickListener {
    final FLDynamicGridView dynamicGridView;

    FLDynamicGridView$1(FLDynamicGridView view) {
        dynamicGridView = view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dynamicGridView.viewAdapter.onItemClick(dynamicGridView.adapter.getItem(position));
    }
}
