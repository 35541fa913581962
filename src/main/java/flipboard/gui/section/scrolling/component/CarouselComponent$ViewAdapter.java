/*
 * Supplies views and view types for carousel items; each view request passes the item together
 * with its position.
 */
package flipboard.gui.section.scrolling.component;

import android.view.View;
import android.view.ViewGroup;

public interface CarouselComponent$ViewAdapter<T> {
    View getView(T item, int position, View convertView, ViewGroup parent);
    int getItemViewType(int position);
}
