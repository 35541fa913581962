/*
 * Binds the overlay's views onto an InlineFlipUIController. inject looks up each of 13 views by
 * resource id inside the given source, casts it to the field's type and assigns it to the matching
 * controller field; reset sets the same 13 fields back to null. The controller calls inject right
 * after inflating its layout, so every view field it reads later is filled from here.
 */
package flipboard.gui;

import butterknife.ButterKnife;

import flipboard.app.R;

public class InlineFlipUIController$$ViewInjector implements ButterKnife.Injector<flipboard.gui.InlineFlipUIController> {
  public void inject(ButterKnife.Finder finder, final flipboard.gui.InlineFlipUIController target, Object source) {
    // findRequiredView fails with the quoted field description when the id is absent from the
    // source, so a layout missing any of these ids cannot be bound.
    target.snapshot = (android.widget.ImageView) finder.findRequiredView(source, R.id.inline_flip_snapshot, "field 'snapshot'");
    target.header = finder.findRequiredView(source, R.id.inline_flip_header, "field 'header'");
    target.gridActionBar = finder.findRequiredView(source, R.id.inline_flip_grid_action_bar, "field 'gridActionBar'");
    target.userAvatar = (flipboard.gui.FLImageView) finder.findRequiredView(source, R.id.inline_flip_avatar, "field 'userAvatar'");
    target.magazineGrid = (flipboard.gui.FLDynamicGridView) finder.findRequiredView(source, R.id.inline_flip_magazine_grid, "field 'magazineGrid'");
    target.magazineUiWrapper = finder.findRequiredView(source, R.id.inline_flip_magazine_wrapper, "field 'magazineUiWrapper'");
    target.headerDivider = finder.findRequiredView(source, R.id.inline_flip_header_divider, "field 'headerDivider'");
    target.caption = (android.widget.EditText) finder.findRequiredView(source, R.id.inline_flip_caption, "field 'caption'");
    target.gridBackground = finder.findRequiredView(source, R.id.inline_flip_grid_background, "field 'gridBackground'");
    target.topView = finder.findRequiredView(source, R.id.inline_flip_top, "field 'topView'");
    target.twitterShareToggle = (flipboard.gui.FLCameleonImageView) finder.findRequiredView(source, R.id.twitter_share_toggle, "field 'twitterShareToggle'");
    target.facebookShareToggle = (flipboard.gui.FLCameleonImageView) finder.findRequiredView(source, R.id.facebook_share_toggle, "field 'facebookShareToggle'");
    target.gridSpace = (android.widget.Space) finder.findRequiredView(source, R.id.inline_flip_grid_space, "field 'gridSpace'");
  }

  public void reset(flipboard.gui.InlineFlipUIController target) {
    // Drops the target's references to the views, undoing inject field by field.
    target.snapshot = null;
    target.header = null;
    target.gridActionBar = null;
    target.userAvatar = null;
    target.magazineGrid = null;
    target.magazineUiWrapper = null;
    target.headerDivider = null;
    target.caption = null;
    target.gridBackground = null;
    target.topView = null;
    target.twitterShareToggle = null;
    target.facebookShareToggle = null;
    target.gridSpace = null;
  }
}
