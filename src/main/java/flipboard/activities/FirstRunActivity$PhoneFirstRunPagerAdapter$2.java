/*
 * Fragment for the pager's cover page. In demo mode its view is a ScrollingTagCloud. Otherwise it
 * is the activity's own cover view built through buildCoverView, so its button and terms links
 * behave like the cover-only layout. The adapter reference is kept only to reach that activity.
 */
package flipboard.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import flipboard.gui.firstrun.ScrollingTagCloud;
import flipboard.service.FlipboardManager;

class FirstRunActivity$PhoneFirstRunPagerAdapter$2 extends Fragment {
    final FirstRunActivity$PhoneFirstRunPagerAdapter adapter;

    FirstRunActivity$PhoneFirstRunPagerAdapter$2(FirstRunActivity$PhoneFirstRunPagerAdapter phoneFirstRunPagerAdapter) {
        super();
        this.adapter = phoneFirstRunPagerAdapter;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return FlipboardManager.instance.isDemoMode() ? new ScrollingTagCloud(viewGroup.getContext()) : FirstRunActivity.buildCoverView(this.adapter.activity, layoutInflater);
    }
}
