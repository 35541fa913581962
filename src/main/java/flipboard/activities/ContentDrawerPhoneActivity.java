/*
 * Opening a section marks the drawer as still open and leaves this screen running.
 */
package flipboard.activities;

/**
 * The content guide on a phone, full screen; it stays under a section opened from it, so back
 * returns to it.
 */
public class ContentDrawerPhoneActivity extends ContentDrawerActivity {

    @Override
    public void prepareForSectionOpen() {
        flipboardManager.getDrawerState().opened = true;
    }
}
