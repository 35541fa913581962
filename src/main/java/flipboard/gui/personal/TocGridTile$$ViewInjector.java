/*
 * Binds the five child views of a grid tile. inject looks up the title, image, message, gradient
 * and spinner by id and casts each into the tile's public fields, failing when any of these ids is
 * missing from the layout. reset clears all five fields so the tile stops referencing its
 * children.
 */
package flipboard.gui.personal;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

// Generated code from Butter Knife. Do not modify!
public class TocGridTile$$ViewInjector implements ButterKnife.Injector<flipboard.gui.personal.TocGridTile> {
  public void inject(ButterKnife.Finder finder, final flipboard.gui.personal.TocGridTile target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toc_tile_title, "field 'title'");
    target.title = (flipboard.gui.FLTextView) view;
    view = finder.findRequiredView(source, R.id.toc_tile_image, "field 'image'");
    target.image = (flipboard.gui.FLImageView) view;
    view = finder.findRequiredView(source, R.id.toc_tile_message, "field 'message'");
    target.message = (flipboard.gui.FLStaticTextView) view;
    view = finder.findRequiredView(source, R.id.toc_tile_gradient, "field 'gradient'");
    // The gradient is kept as a plain View, so it needs no cast.
    target.gradient = view;
    view = finder.findRequiredView(source, R.id.toc_tile_spinner, "field 'spinner'");
    target.spinner = (flipboard.gui.FLBusyView) view;
  }

  public void reset(flipboard.gui.personal.TocGridTile target) {
    target.title = null;
    target.image = null;
    target.message = null;
    target.gradient = null;
    target.spinner = null;
  }
}
