/*
 * Measures how long a section takes to open. On the first pre-draw it records the milliseconds
 * since startTime, then removes itself.
 */
package flipboard.gui.section;

import android.view.ViewTreeObserver;

import flipboard.io.UsageEventV1;

class SectionFragment$13 implements ViewTreeObserver.OnPreDrawListener {
    final SectionFragment fragment;
    final long startTime;

    SectionFragment$13(SectionFragment fragment, long startTime) {
        this.fragment = fragment;
        this.startTime = startTime;
    }

    public boolean onPreDraw() {
        UsageEventV1.recordDuration("section_open", System.currentTimeMillis() - this.startTime);
        // Removing the listener stops the duration being recorded again on later frames, and
        // returning true lets the draw go ahead.
        this.fragment.flipViews.getViewTreeObserver().removeOnPreDrawListener(this);
        return true;
    }
}
