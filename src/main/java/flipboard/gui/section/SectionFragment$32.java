/*
 * Posted task that asks the ad manager, if one is present, to update ads for the given position
 * with the true flag.
 */
package flipboard.gui.section;

import flipboard.service.FLAdManager;

final class SectionFragment$32 implements Runnable {
    SectionFragment$32(SectionFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    final SectionFragment fragment;
    final int position;

    public void run() {
        FLAdManager adManager = fragment.adManager;
        if(adManager != null)
            adManager.updateAds(position, true);
    }

}
