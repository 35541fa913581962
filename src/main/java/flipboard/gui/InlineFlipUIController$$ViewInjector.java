package flipboard.gui;

import butterknife.ButterKnife;

/**
 * Binds the views of the overlay layout to the controller's fields. findRequiredView fails if any
 * of these ids is missing from the inflated layout.
 */
public class InlineFlipUIController$$ViewInjector implements ButterKnife.Injector<flipboard.gui.InlineFlipUIController> {
  public void inject(ButterKnife.Finder finder, final flipboard.gui.InlineFlipUIController target, Object source) {
    target.snapshot = (android.widget.ImageView) finder.findRequiredView(source, 2131493353, "field 'snapshot'");
    target.header = finder.findRequiredView(source, 2131493148, "field 'header'");
    target.gridActionBar = finder.findRequiredView(source, 2131493358, "field 'gridActionBar'");
    target.userAvatar = (flipboard.gui.FLImageView) finder.findRequiredView(source, 2131493350, "field 'userAvatar'");
    target.magazineGrid = (flipboard.gui.FLDynamicGridView) finder.findRequiredView(source, 2131493357, "field 'magazineGrid'");
    target.magazineUiWrapper = finder.findRequiredView(source, 2131493355, "field 'magazineUiWrapper'");
    target.headerDivider = finder.findRequiredView(source, 2131493352, "field 'headerDivider'");
    target.caption = (android.widget.EditText) finder.findRequiredView(source, 2131493351, "field 'caption'");
    target.gridBackground = finder.findRequiredView(source, 2131493356, "field 'gridBackground'");
    target.topView = finder.findRequiredView(source, 2131493349, "field 'topView'");
    target.twitterShareToggle = (flipboard.gui.FLCameleonImageView) finder.findRequiredView(source, 2131492889, "field 'twitterShareToggle'");
    target.facebookShareToggle = (flipboard.gui.FLCameleonImageView) finder.findRequiredView(source, 2131492887, "field 'facebookShareToggle'");
    target.gridSpace = (android.widget.Space) finder.findRequiredView(source, 2131493354, "field 'gridSpace'");
  }

  /**
   * Nulls every bound view so the controller drops its references to the layout.
   */
  public void reset(flipboard.gui.InlineFlipUIController target) {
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
