/*
 * Default selection handler that MagazineGridComponent installs; it turns taps into navigation
 * from the component's activity. Real magazines and feed items open as sections tagged with the
 * component's sourceName, and dummy magazines open by title. The create tile starts
 * GenericDialogFragmentActivity.
 */
package flipboard.gui.section.scrolling.component;

import android.content.Intent;

import flipboard.activities.GenericDialogFragmentActivity;
import flipboard.model.FeedItem;
import flipboard.model.Magazine;
import flipboard.util.ActivityUtil;

public class MagazineGridComponent$DefaultOnMagazineSelectedListener implements MagazineGridComponent$OnMagazineSelectedListener {
    final MagazineGridComponent component;

    public MagazineGridComponent$DefaultOnMagazineSelectedListener(MagazineGridComponent component) {
        this.component = component;
    }

    @Override
    public final void onMagazineSelected(Magazine magazine) {
        // Dummy magazines open from their title alone.
        if (magazine.isDummyMagazine) {
            ActivityUtil.openDummyMagazine(component.activity, magazine.title);
        } else {
            String remoteId = magazine.remoteid;
            ActivityUtil.openSection(component.activity, remoteId, magazine.title, magazine.service, magazine.imageURL, component.sourceName);
        }
    }

    @Override
    public final void onNewMagazineSelected() {
        Intent openPersonalMagazine = new Intent(component.activity, GenericDialogFragmentActivity.class);
        openPersonalMagazine.putExtra("fragment_type", 0);
        component.activity.startActivity(openPersonalMagazine);
    }

    @Override
    public final void onItemSelected(FeedItem item) {
        // Feed items open the same way as real magazines, using the item's own remoteid, title,
        // service and image URL.
        ActivityUtil.openSection(component.activity, item.remoteid, item.title, item.service, item.imageURL, component.sourceName);
    }
}
