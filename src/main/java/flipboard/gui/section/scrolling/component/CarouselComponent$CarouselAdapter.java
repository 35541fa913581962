/*
 * Adapts a plain item list for a CarouselView and hands view creation and view-type lookup to a
 * CarouselComponent$ViewAdapter. CarouselComponent fills the items list directly and then notifies
 * this adapter.
 */
package flipboard.gui.section.scrolling.component;

import android.view.View;
import android.view.ViewGroup;

import flipboard.gui.CarouselView;

import java.util.ArrayList;
import java.util.List;

public class CarouselComponent$CarouselAdapter extends CarouselView.CarouselAdapter {

    final CarouselComponent component;
    final List items = new ArrayList();

    private CarouselComponent$ViewAdapter viewAdapter;

    CarouselComponent$CarouselAdapter(CarouselComponent component, CarouselComponent$ViewAdapter viewAdapter) {
        super();
        this.component = component;
        this.viewAdapter = viewAdapter;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        // List.get throws IndexOutOfBoundsException for a position outside 0 to getCount()-1.
        return items.get(position);
    }

    @SuppressWarnings("unchecked")
    @Override
    public final View createView(int position, View convertView, ViewGroup container) {
        return viewAdapter.getView(getItem(position), position, convertView, container);
    }

    @Override
    public final int getViewType(int position) {
        getItem(position);
        // The view type is looked up by position, not by the item itself.
        return viewAdapter.getItemViewType(position);
    }
}
