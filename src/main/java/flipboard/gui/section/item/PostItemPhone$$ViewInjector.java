package flipboard.gui.section.item;

import android.view.View;

import butterknife.ButterKnife.Finder;

public class PostItemPhone$$ViewInjector {
  /**
   * Binds the post_details view from the source into publisherAttribution. A missing view fails
   * through findRequiredView.
   */
  public static void inject(Finder finder, final flipboard.gui.section.item.PostItemPhone target, Object source) {
    View view;
    view = finder.findRequiredView(source, flipboard.app.R.id.post_details, "field 'publisherAttribution'");
    target.publisherAttribution = (flipboard.gui.section.AttributionPublisher) view;
  }

  /**
   * Clears the injected reference.
   */
  public static void reset(flipboard.gui.section.item.PostItemPhone target) {
    target.publisherAttribution = null;
  }
}
