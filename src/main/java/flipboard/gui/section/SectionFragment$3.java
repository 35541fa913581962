/*
 * Ends the fragment's section session with the background source when the app is backgrounded;
 * every other app-state message is ignored.
 */
package flipboard.gui.section;

import flipboard.usage.UsageEvent$SectionNavFrom;
import flipboard.util.AppStateHelper;
import flipboard.util.Observer;

// Message handler for AppState object
class SectionFragment$3 implements Observer {
    SectionFragment$3(SectionFragment fragment) {
        this.fragment = fragment;
    }

    final SectionFragment fragment;

    public void notify(Object observable, Object message, Object arg) {
        AppStateHelper.Message appMessage = (AppStateHelper.Message)message;
        if(appMessage == AppStateHelper.Message.BACKGROUNDED)
            fragment.endSession(UsageEvent$SectionNavFrom.background);
    }
}
