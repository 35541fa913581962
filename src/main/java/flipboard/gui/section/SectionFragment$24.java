/*
 * Click listener that flips the feed item stored as the container's tag, passing the fragment's
 * activity and section and the layout navigation source.
 */
package flipboard.gui.section;

import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;
import flipboard.usage.UsageEvent$FlipItemNavFrom;
import flipboard.util.SocialHelper;

final class SectionFragment$24 implements android.view.View.OnClickListener {
    SectionFragment$24(SectionFragment fragment, ViewGroup container) {
        this.fragment = fragment;
        this.container = container;
    }

    final SectionFragment fragment;
    final ViewGroup container;

    public void onClick(View v) {
        // The container's tag must hold a FeedItem at click time, or the cast fails; the container
        // is passed along with the item.
        FeedItem item = (FeedItem)container.getTag();
        SocialHelper.flipItem((FlipboardActivity)fragment.getActivity(), container, fragment.section, item, UsageEvent$FlipItemNavFrom.layout);
    }
}
