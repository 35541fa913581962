/*
 * Subscribes on an Otto bus to snapshot messages. For this fragment's section, it draws the page
 * holding the given page id into the shared DetailActivity.screenshot bitmap. The bitmap is set to
 * null when there are no flip views or no page view at that index.
 */
package flipboard.gui.section;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.squareup.otto.Subscribe;

import flipboard.activities.DetailActivity;
import flipboard.gui.flipping.FlipTransitionViews;

class SectionFragment$DetailActivityCommunicationsLink {

	final SectionFragment fragment;

	SectionFragment$DetailActivityCommunicationsLink(SectionFragment fragment) {
		this.fragment = fragment;
	}

	@Subscribe
	public void onUpdateSnapshot(SectionFragment$DetailAcititySnapshotMessage message) {
		// Messages for other sections, or with a null section id, are ignored and leave the
		// screenshot as it was.
		if (message.sectionId != null && message.sectionId.equals(fragment.section.tocSection.remoteid)) {
			SectionFragment fragment = this.fragment;
			String pageId = message.pageId;
			FlipTransitionViews v = this.fragment.flipViews;
			if (v != null) {
				int index = fragment.indexOfItem(pageId);
				if (DetailActivity.screenshot == null) {
					// The bitmap is made only when none exists, in RGB_565 at the flip views'
					// size; an existing one is reused at whatever size it already has.
					DetailActivity.screenshot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.RGB_565);
				}

				Canvas canvas = new Canvas(DetailActivity.screenshot);
				View view = v.getPageView(index);
				if (view != null) {
					view.draw(canvas);
				}
				else {
					DetailActivity.screenshot = null;
				}
			}
			else {
				DetailActivity.screenshot = null;
			}
		}
	}
}
