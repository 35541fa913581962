/*
 * On any touch, cancels a pending hop task and clears the fragment's reference to it.
 */
package flipboard.gui.section;

import android.view.MotionEvent;
import android.view.View;

class SectionFragment$11 implements View.OnTouchListener {
    final SectionFragment fragment;

    SectionFragment$11(SectionFragment fragment) {
        this.fragment = fragment;
    }

    public boolean onTouch(View v, MotionEvent event) {
        if (this.fragment.hopTask != null) {
            this.fragment.hopTask.cancel();
            this.fragment.hopTask = null;
        }
        // Returning false leaves the touch unconsumed, so the view's normal touch handling still
        // runs.
        return false;
    }
}
