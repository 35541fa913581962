/*
 * Binds the four views of a magazine tile layout onto a MagazineTileHolder, and clears them again
 * on reset. findRequiredView fails with an error naming the quoted field when the layout lacks one
 * of the ids, so a tile layout must contain all four.
 */
package flipboard.gui.section.scrolling.component;

import butterknife.ButterKnife;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import flipboard.app.R;
import flipboard.gui.FLImageView;

public class MagazineGridComponent$MagazineTileHolder$$ViewInjector implements ButterKnife.Injector<MagazineGridComponent$MagazineTileHolder> {
    public void inject(Finder finder, MagazineGridComponent$MagazineTileHolder target, Object source) {
        // Each lookup searches from source, here the inflated tile view, and casts the result to
        // the holder field's type.
        View view = finder.findRequiredView(source, R.id.magazine_tile_photo, "field 'imageView'");
        target.imageView = (FLImageView) view;

        view = finder.findRequiredView(source, R.id.magazine_tile_title, "field 'titleTextView'");
        target.titleView = (TextView) view;

        view = finder.findRequiredView(source, R.id.magazine_tile_label_icon, "field 'icon'");
        target.iconView = (ImageView) view;

        view = finder.findRequiredView(source, R.id.magazine_tile_label_text, "field 'typeTextView'");
        target.typeView = (TextView) view;
    }

    public void reset(MagazineGridComponent$MagazineTileHolder target) {
        target.imageView = null;
        target.titleView = null;
        target.iconView = null;
        target.typeView = null;
    }
}
