/*
 * ButterKnife binding for HomeFeedCoverView. inject looks up three views by id in source and casts
 * them into the target's fields, and reset clears those fields again.
 */
package flipboard.gui.item;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

/**
 * Binds the first-launch overlay's views. The overlay is inflated only on a first launch, so the
 * views are looked up as optional and stay null otherwise.
 */
public class HomeFeedCoverView$$ViewInjector implements ButterKnife.Injector<flipboard.gui.item.HomeFeedCoverView> {
  public void inject(ButterKnife.Finder finder, final flipboard.gui.item.HomeFeedCoverView target, Object source) {
    View view;
    // findOptionalView gives null instead of failing when the id is absent. The quoted text names
    // the field for error messages.
    view = finder.findOptionalView(source, R.id.bundled_home_feed_dialog_title, "field 'titleView'");
    target.titleView = (flipboard.gui.FLStaticTextView) view;
    view = finder.findOptionalView(source, R.id.bundled_home_feed_dialog_subtitle, "field 'subtitleView'");
    target.subtitleView = (flipboard.gui.FLStaticTextView) view;
    view = finder.findOptionalView(source, R.id.bundled_home_feed_dialog_terms, "field 'termsView'");
    target.termsView = (flipboard.gui.FLTextView) view;
  }

  /**
   * Clears the fields, so the target no longer holds the views.
   */
  public void reset(flipboard.gui.item.HomeFeedCoverView target) {
    target.titleView = null;
    target.subtitleView = null;
    target.termsView = null;
  }
}
