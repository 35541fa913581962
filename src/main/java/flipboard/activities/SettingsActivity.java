package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;

/**
 * Hosts a settings page (FLPreferenceFragment): the page of the "pref_section_key" extra (0, the
 * general page, by default), replaying the click on the preference of "pref_dialog" when given.
 * A page may set the screen's orientation (mode 2: follow defaultOrientation).
 */
public class SettingsActivity extends FlipboardActivity {
    public static final String EXTRA_SECTION_KEY = "pref_section_key";
    public static final String EXTRA_DIALOG = "pref_dialog";

    public int orientationMode;
    public int defaultOrientation = -1;
    public boolean overridesOrientation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            int sectionKey = getIntent().getIntExtra(EXTRA_SECTION_KEY, 0);
            String dialog = getIntent().getStringExtra(EXTRA_DIALOG);
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, FLPreferenceFragment.newInstance(sectionKey, dialog))
                    .commit();
        }
    }

    /**
     * Hands the results of screens the page started through this activity (an account's
     * settings) on to the page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getFragmentManager().findFragmentById(android.R.id.content).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (overridesOrientation && orientationMode == 2) {
            setRequestedOrientation(defaultOrientation);
        }
    }

    @Override
    public String getUsageScreenName() {
        return "settings";
    }
}
