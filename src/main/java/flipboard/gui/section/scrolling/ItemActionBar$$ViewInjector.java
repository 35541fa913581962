/*
 * Wires an ItemActionBar to its layout. Each required view is looked up by id, cast to its field's
 * type and stored on the bar. Four of them also get a debouncing click listener that forwards to
 * the bar: the like button calls onSocialLikeClick, and the comment button and the activity text
 * both call openComments. reset clears the same five fields, so the bar holds no view references
 * afterwards.
 */
package flipboard.gui.section.scrolling;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLCameleonImageView;
import flipboard.gui.FLTextView;

public class ItemActionBar$$ViewInjector implements ButterKnife.Injector<ItemActionBar> {
  /**
   * findRequiredView uses the description string in its failure message. target is final so the
   * anonymous listeners below can capture it and call back into the bar.
   */
  public void inject(ButterKnife.Finder finder, final ItemActionBar target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.item_action_flip, "field 'flipButton'");
    target.flipButton = (FLCameleonImageView) view;
    view = finder.findRequiredView(source, R.id.item_action_like, "field 'likeButton' and method 'onSocialLikeClick'");
    target.likeButton = (FLCameleonImageView) view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onSocialLikeClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.item_action_comment, "field 'commentButton' and method 'onSocialCommentClick'");
    target.commentButton = (FLCameleonImageView) view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.openComments();
      }
    });
    view = finder.findRequiredView(source, R.id.item_action_related_topic, "field 'relatedTopic' and method 'onTopicTagClick'");
    target.relatedTopic = (FLTextView) view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onTopicTagClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.item_action_activity_text, "field 'activityText' and method 'onSocialCommentClick'");
    target.activityText = (FLTextView) view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.openComments();
      }
    });
  }

  /**
   * Only the fields are cleared here; the click listeners set in inject stay attached to the
   * views.
   */
  public void reset(ItemActionBar target) {
    target.flipButton = null;
    target.likeButton = null;
    target.commentButton = null;
    target.relatedTopic = null;
    target.activityText = null;
  }
}
