/*
 * Click handler for the cover's get-started button. In cover-only mode it ends first run and opens
 * LaunchActivity; otherwise it moves the pager to item 1, the category picker page.
 */
package flipboard.activities;

import android.view.View;

class FirstRunActivity$3 implements View.OnClickListener {
    final FirstRunActivity activity;

    FirstRunActivity$3(FirstRunActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (this.activity.showCoverOnly) {
            this.activity.manager.finishFirstRun();
            this.activity.startActivity(LaunchActivity.createIntent(this.activity));
            this.activity.finish();
            return;
        }
        this.activity.pager.setCurrentItem(1);
    }
}
