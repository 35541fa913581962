/*
 * Binds SectionHeaderView's actionBar field to the view with id fl_action_bar under source;
 * findRequiredView fails when that view is missing. reset sets the field back to null.
 */
package flipboard.gui.section;

import butterknife.ButterKnife;

import android.view.View;

import butterknife.ButterKnife.Finder;

import flipboard.app.R;

public class SectionHeaderView$$ViewInjector implements ButterKnife.Injector<flipboard.gui.section.SectionHeaderView> {
  public void inject(Finder finder, final flipboard.gui.section.SectionHeaderView target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fl_action_bar, "field 'flActionBar'");
    target.actionBar = (flipboard.gui.actionbar.FLActionBar) view;

  }

  public void reset(flipboard.gui.section.SectionHeaderView target) {
    target.actionBar = null;

  }
}
