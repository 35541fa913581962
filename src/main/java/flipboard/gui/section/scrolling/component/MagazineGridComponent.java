/*
 * Wraps an FLDynamicGridView of magazine tiles. The constructor installs the tile adapter, the
 * default selection listener and a drag listener. setMagazines loads the items and always puts the
 * create tile last. Public fields set by the caller steer later binds and taps, and
 * selectedListener can be replaced for custom handling.
 */
package flipboard.gui.section.scrolling.component;

import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLDynamicGridView;
import flipboard.model.Magazine;

import java.util.ArrayList;
import java.util.List;

public class MagazineGridComponent {
    final FlipboardActivity activity;
    public final FLDynamicGridView gridView;

    /**
     * Copied onto each tile's image view at bind time, so a change shows only once tiles are bound
     * again.
     */
    public boolean editable = true;
    /**
     * The default listener passes this to ActivityUtil.openSection.
     */
    public String sourceName;
    public boolean feedItemMode = false;

    public MagazineGridComponent(FlipboardActivity activity, FLDynamicGridView gridView) {
        this.activity = activity;
        this.gridView = gridView;
        this.gridView.setViewAdapter(new MagazineGridComponent$MagazineTileViewAdapter(this));
        this.selectedListener = new MagazineGridComponent$DefaultOnMagazineSelectedListener(this);
        this.gridView.setOnDragListener(new MagazineGridComponent$1(this));
    }

    public final void setMagazines(List<Magazine> items) {
        // A magazine list switches the adapter back from FeedItem casting.
        feedItemMode = false;
        List<Object> magazines;
        if (items == null || items.isEmpty()) {
            // Example: null or empty input gives three items, the two default magazines and the
            // create tile; four magazines give five items.
            magazines = new ArrayList<Object>(3);
            magazines.add(new Magazine(activity.getString(R.string.tabletMagazineDefaultTitle),
                    "public",
                    R.drawable.user_mag_tile_blue, null));
            magazines.add(new Magazine(activity.getString(R.string.tabletMagazinePrivateTitle),
                    "private",
                    R.drawable.user_mag_tile_grey, null));
        } else {
            // one extra slot for the "create new magazine" tile
            magazines = new ArrayList<Object>(items.size() + 1);
            magazines.addAll(items);
        }
        magazines.add(new MagazineGridComponent$CreateNewMagazineTile(this));
        gridView.setItems(magazines);
    }

    public final void setHeaderView(View view) {
        gridView.setHeaderView(view);
    }

    public MagazineGridComponent$OnMagazineSelectedListener selectedListener;
}
