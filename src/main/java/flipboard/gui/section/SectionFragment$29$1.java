/*
 * Gives the feed activity the section's tocItem; the task is posted only when the fragment's
 * activity is a FeedActivity.
 */
package flipboard.gui.section;

import flipboard.activities.FeedActivity;

class SectionFragment$29$1 implements Runnable {
    SectionFragment$29$1(SectionFragment$29 parent) {
        parentObserver = parent;
    }

    final SectionFragment$29 parentObserver;

    public void run() {
        ((FeedActivity)parentObserver.fragment.getActivity()).setSectionItem(parentObserver.fragment.section.tocItem);
    }
}
