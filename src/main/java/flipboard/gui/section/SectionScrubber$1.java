/*
 * Click listener for the scrubber's page labels. It forwards the tap to the matching
 * SectionFragment method, chosen by which label it was built for.
 */
package flipboard.gui.section;

import android.view.View;

/**
 * A tap on a page label of the scrubber: the left one goes to the first page, the right one to the
 * last, through the section fragment listening to the scrubber.
 */
class SectionScrubber$1 implements View.OnClickListener {
    final SectionScrubber scrubber;
    /**
     * True for the left label, false for the right one.
     */
    final boolean left;

    SectionScrubber$1(SectionScrubber scrubber, boolean left) {
        this.scrubber = scrubber;
        this.left = left;
    }

    @Override
    public void onClick(View v) {
        // A listener that is not a SectionFragment, or no listener at all, makes the tap do
        // nothing.
        if (scrubber.listener instanceof SectionFragment) {
            SectionFragment fragment = (SectionFragment) scrubber.listener;
            if (left) {
                fragment.onLeftScrubberLabelClicked(v);
            } else {
                fragment.onRightScrubberLabelClicked(v);
            }
        }
    }
}
