/*
 * Binds the two row views of a drawer list holder. inject looks up the row's text and image
 * children by id and casts them into the holder's fields, failing when either id is missing. reset
 * clears both fields so the holder stops referencing the row's views.
 */
package flipboard.gui.personal;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

// Generated code from Butter Knife. Do not modify!
public class TocDrawerListFragment$Holder$$ViewInjector implements ButterKnife.Injector<flipboard.gui.personal.TocDrawerListFragment.Holder> {
  public void inject(ButterKnife.Finder finder, final flipboard.gui.personal.TocDrawerListFragment.Holder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toc_drawer_item_text, "field 'text'");
    target.text = (flipboard.gui.FLTextView) view;
    view = finder.findRequiredView(source, R.id.toc_drawer_item_image, "field 'image'");
    target.image = (flipboard.gui.FLImageView) view;
  }

  public void reset(flipboard.gui.personal.TocDrawerListFragment.Holder target) {
    target.text = null;
    target.image = null;
  }
}
