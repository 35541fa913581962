/*
 * Supplies the crash manager with a description taken from the given buffer; the text is read each
 * time getDescription is called, so later appends are included.
 */
package flipboard.gui.section;

import net.hockeyapp.android.CrashManagerListener;

final class SectionFragment$20 extends CrashManagerListener {
    SectionFragment$20(SectionFragment fragment, StringBuffer buffer) {
        this.fragment = fragment;
        this.buffer = buffer;
    }

    final SectionFragment fragment;
    final StringBuffer buffer;

    public final String getDescription() {
        return buffer.toString();
    }
}
