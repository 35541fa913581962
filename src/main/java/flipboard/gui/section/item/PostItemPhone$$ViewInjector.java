/*
 * Binds the container's post_details view into the target's publisherAttribution field, and reset
 * sets that field back to null. findRequiredView fails the injection when that view cannot be
 * found.
 */
package flipboard.gui.section.item;

import butterknife.ButterKnife;

import android.view.View;

import butterknife.ButterKnife.Finder;

public class PostItemPhone$$ViewInjector implements ButterKnife.Injector<flipboard.gui.section.item.PostItemPhone> {
  public void inject(Finder finder, final flipboard.gui.section.item.PostItemPhone target, Object source) {
    View view;
    view = finder.findRequiredView(source, flipboard.app.R.id.post_details, "field 'publisherAttribution'");
    target.publisherAttribution = (flipboard.gui.section.AttributionPublisher) view;
  }

  public void reset(flipboard.gui.section.item.PostItemPhone target) {
    target.publisherAttribution = null;
  }
}
