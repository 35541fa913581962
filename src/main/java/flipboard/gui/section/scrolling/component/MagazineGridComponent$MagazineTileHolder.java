/*
 * Caches one tile's views for reuse; the tile adapter stores it as the view's tag, and ButterKnife
 * fills its four fields.
 */
package flipboard.gui.section.scrolling.component;

import android.widget.ImageView;
import android.widget.TextView;

import flipboard.gui.FLImageView;

public class MagazineGridComponent$MagazineTileHolder {
    final MagazineGridComponent component;

    protected MagazineGridComponent$MagazineTileHolder(MagazineGridComponent component) {
        this.component = component;
    }

    protected FLImageView imageView;
    protected TextView titleView;
    protected ImageView iconView;
    protected TextView typeView;
}
