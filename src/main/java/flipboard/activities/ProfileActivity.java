/*
 * Shows the profile screen: a white toolbar with a divider, used as the action bar, above a
 * container that holds ProfileFragmentScrolling.
 */
package flipboard.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.section.ProfileFragmentScrolling;

public class ProfileActivity extends FlipboardActivity {

    FLToolbar toolbar;
    View fragmentContainer;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_activity);
        ButterKnife.inject(this);

        // setup toolbar as Actionbar
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.profile_title);
        toolbar.setBackgroundColor(Color.WHITE);
        toolbar.setDividerEnabled(true);

        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the one tagged PROFILE, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(fragmentContainer.getId(), ProfileFragmentScrolling.newInstance(), "PROFILE")
                    .commit();
        }
    }
}
