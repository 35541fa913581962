/*
 * Opening a section marks the drawer as closed and finishes this screen.
 */
package flipboard.activities;

import flipboard.app.R;

/**
 * The content guide on a tablet, sliding over the section it was opened from; opening a section
 * closes it, so only the new section stays.
 */
public class ContentDrawerTabletActivity extends ContentDrawerActivity {

    @Override
    public void prepareForSectionOpen() {
        flipboardManager.getDrawerState().opened = false;
        finish();
        // No enter animation; this screen slides down as it leaves.
        overridePendingTransition(0, R.anim.slide_down);
    }
}
