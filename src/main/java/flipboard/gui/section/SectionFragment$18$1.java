/*
 * UI-thread step that tries to insert an ad page using the ad manager stored under this
 * franchise's id in franchiseAdManagers.
 */
package flipboard.gui.section;

class SectionFragment$18$1 implements Runnable {
    final SectionFragment$18 observer;

    SectionFragment$18$1(SectionFragment$18 observer) {
        this.observer = observer;
    }

    public void run() {
        this.observer.fragment.tryCreateAndInsertAdPage(this.observer.fragment.franchiseAdManagers.get(this.observer.franchiseMeta.franchiseId));
    }
}
