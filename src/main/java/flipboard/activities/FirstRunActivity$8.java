/*
 * Runnable that builds the first-run TOC from the activity's config, selections and observer,
 * reading them when it runs rather than when it is created.
 */
package flipboard.activities;

import flipboard.util.TOCBuilder;

class FirstRunActivity$8 implements Runnable {
    final FirstRunActivity activity;

    FirstRunActivity$8(FirstRunActivity firstRunActivity) {
        this.activity = firstRunActivity;
    }

    @Override
    public void run() {
        TOCBuilder.buildFirstRunTOC(this.activity, this.activity.firstLaunchConfig, this.activity.selectedSections, this.activity.tocObserver);
    }
}
