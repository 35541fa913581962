/*
 * Callback that forces a fresh layout on the view it receives; the result must be a View.
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.util.Callback;

class SectionFragment$34$1 implements Callback {
    SectionFragment$34$1(SectionFragment$34 parent) {
        parentObserver = parent;
    }

    final SectionFragment$34 parentObserver;

    public final void onResult(Object result) {
        ((View)result).forceLayout();
    }
}
