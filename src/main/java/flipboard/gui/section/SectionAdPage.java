/*
 * A section page that holds an ad. It hides its content item, marks itself as an image page, and
 * does nothing on refresh.
 */
package flipboard.gui.section;

import android.content.Context;
import android.view.View;

import flipboard.model.Ad;
import flipboard.service.Section;

public class SectionAdPage extends SectionPage {

	private Ad ad;

	public SectionAdPage(Context context, Group annotation, Section section, Ad ad) {
		super(context, annotation, section);
		this.ad = ad;
		// Hidden so that the content item's view does not show on the ad page.
		contentItem.getView().setVisibility(View.GONE);
		setIsImagePage(true);
	}

	@Override
	public final void refresh() {}

	public Ad getAd() {
		return ad;
	}
}
