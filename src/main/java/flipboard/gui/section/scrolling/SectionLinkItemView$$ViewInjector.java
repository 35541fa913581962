/*
 * Looks up the eight required child views of a SectionLinkItemView by id, casts each to its
 * field's type and stores it on the view. reset nulls the same eight fields. No click listeners
 * are set here, and the description string names the field in findRequiredView's failure message.
 */
package flipboard.gui.section.scrolling;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.gui.FollowButton;
import flipboard.gui.section.AttributionServiceInfo;

public class SectionLinkItemView$$ViewInjector implements ButterKnife.Injector<SectionLinkItemView> {
  public void inject(ButterKnife.Finder finder, SectionLinkItemView target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.section_link_image, "field 'image'");
    target.image = (FLImageView) view;
    view = finder.findRequiredView(source, R.id.section_link_name, "field 'name'");
    target.name = (FLTextView) view;
    view = finder.findRequiredView(source, R.id.section_link_author, "field 'author'");
    target.author = (FLTextView) view;
    view = finder.findRequiredView(source, R.id.section_link_description, "field 'description'");
    target.description = (FLTextView) view;
    view = finder.findRequiredView(source, R.id.follow_button, "field 'followButton'");
    target.followButton = (FollowButton) view;
    // The nested ItemActionBar is found here as a plain view; its own children are wired when it
    // finishes inflating.
    view = finder.findRequiredView(source, R.id.item_action_bar, "field 'itemActionBar'");
    target.itemActionBar = (ItemActionBar) view;
    view = finder.findRequiredView(source, R.id.attribution_service, "field 'attributionService'");
    target.attributionService = (AttributionServiceInfo) view;
    view = finder.findRequiredView(source, R.id.section_link_content, "field 'contentContainer'");
    target.contentContainer = (FrameLayout) view;
  }

  public void reset(SectionLinkItemView target) {
    target.image = null;
    target.name = null;
    target.author = null;
    target.description = null;
    target.followButton = null;
    target.itemActionBar = null;
    target.attributionService = null;
    target.contentContainer = null;
  }
}
