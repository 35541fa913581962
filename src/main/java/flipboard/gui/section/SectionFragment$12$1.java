/*
 * Runs on the UI thread to add pages built in the background to the flip views, finishing each
 * page's setup before it is inserted.
 */
package flipboard.gui.section;

import flipboard.gui.flipping.FlipTransitionViews;

import java.util.List;

class SectionFragment$12$1 implements Runnable {
    final SectionFragment$12 task;
    final List pages;

    SectionFragment$12$1(SectionFragment$12 task, List pages) {
        this.task = task;
        this.pages = pages;
    }

    public void run() {
        FlipTransitionViews flipViews = this.task.fragment.getFlipTransitionViews();
        // If the flip views are gone, nothing is added and the pages are dropped.
        if (flipViews != null) {
            int index = 0;
            for (int i = 0; i < this.pages.size(); i++) {
                // From shiftIndex onward each page goes one slot later. For example, with
                // shiftIndex 2, pages 0 and 1 go to 0 and 1, and page 2 goes to 3.
                if (i == this.task.shiftIndex) {
                    index = 1;
                }
                SectionPage page = (SectionPage) this.pages.get(i);
                // Null entries are skipped but still advance i, so later pages keep their
                // positions.
                if (page != null) {
                    // Ad pages get no scrubber.
                    if (!(page instanceof SectionAdPage)) {
                        page.setScrubber(this.task.fragment.scrubber);
                    }
                    page.setIsOpenedFromThirdParty(this.task.fragment.openedFromThirdParty);
                    page.setup();
                    page.finishSetup();
                    flipViews.addPage(i + index, page);
                }
            }
        }
    }
}
