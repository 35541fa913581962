/*
 * Background step that turns a list of groups into section pages and hands them to
 * SectionFragment$12$1 for insertion on the UI thread. Ad groups become full-bleed ad pages
 * holding an ad view inflated and bound at the screen's width and height. Other groups use the
 * fragment's getPageForGroup. The group at skipIndex is left out, and shiftIndex is passed on to
 * set where insertion shifts.
 */
package flipboard.gui.section;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import flipboard.app.R;
import flipboard.gui.item.AdItemView;
import flipboard.service.FLAdManager$AdAsset;
import flipboard.service.FlipboardManager;
import flipboard.util.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

class SectionFragment$12 implements Runnable {
    final SectionFragment fragment;
    final List groups;
    final int skipIndex;
    final int shiftIndex;

    SectionFragment$12(SectionFragment fragment, List groups, int skipIndex, int shiftIndex) {
        this.fragment = fragment;
        this.groups = groups;
        this.skipIndex = skipIndex;
        this.shiftIndex = shiftIndex;
    }

    public void run() {
        List projectedGroups = new ArrayList(this.groups.size());
        FragmentActivity activity = this.fragment.getActivity();
        // Without an activity, nothing is built or posted.
        if (activity != null) {
            for (int i = 0; i < this.groups.size(); i++) {
                // The skipped group produces no page, so every later page sits one index lower
                // than its group.
                if (i != this.skipIndex) {
                    Group g = (Group) this.groups.get(i);
                    if (g instanceof Group.AdGroup) {
                        FLAdManager$AdAsset adAsset = ((Group.AdGroup) g).adAsset;
                        // An ad group whose asset has no content produces no page, which also
                        // shortens the page list relative to the groups.
                        if (adAsset.content != null) {
                            SectionPage page = new SectionAdPage(activity, g, this.fragment.section, adAsset.ad);
                            AdItemView adItem = (AdItemView) View.inflate(activity, R.layout.ad_item_view, null);
                            adItem.bind(adAsset, AndroidUtil.getScreenWidth(), AndroidUtil.getScreenHeight(activity));
                            page.addItemView(adItem);
                            page.isFullBleed = true;
                            projectedGroups.add(page);
                        }
                    } else {
                        projectedGroups.add(this.fragment.getPageForGroup(activity, g));
                    }
                }
            }
            // Pages are built on this thread, and only their insertion is posted to the UI thread.
            FlipboardManager.instance.runOnUiThread(new SectionFragment$12$1(this, projectedGroups));
        }
    }
}
