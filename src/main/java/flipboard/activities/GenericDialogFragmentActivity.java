/*
 * Builds a bare container with id fragment_container and adds to it the single fragment chosen by
 * the intent, closing at once when the type is unknown.
 */
package flipboard.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import flipboard.app.R;

/**
 * Hosts, in a small screen of its own, the fragment picked by the "fragment_type" extra:
 * 0 creates a magazine.
 */
public class GenericDialogFragmentActivity extends FlipboardActivity {
    public static final int TYPE_CREATE_MAGAZINE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        setContentView(container);
        // After a restore the fragment manager re-adds the earlier fragment itself, so adding
        // another here would stack a second copy.
        if (savedInstanceState != null) {
            return;
        }
        Fragment fragment = null;
        // A missing extra reads as -1, which matches no case and so finishes the activity.
        switch (getIntent().getIntExtra("fragment_type", -1)) {
            case TYPE_CREATE_MAGAZINE:
                fragment = new GenericDialogFragmentActivity$CreateMagazineFragment();
                break;
        }
        if (fragment == null) {
            finish();
            return;
        }
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
    }
}
