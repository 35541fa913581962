/*
 * Swaps the first group and the first flip page for the profile group and its page, then shows
 * page 0. groups must be non-empty, or remove(0) throws.
 */
package flipboard.gui.section;

class SectionFragment$7 implements Runnable {

    final SectionFragment fragment;

    SectionFragment$7(SectionFragment fragment) {
        super();
        this.fragment = fragment;
    }

    public void run() {
        fragment.groups.remove(0);
        fragment.insertGroup(0, fragment.profileGroup);
        SectionPage profilePage = fragment.buildPage(fragment.profileGroup);
        fragment.getFlipTransitionViews().replaceFirstPage(profilePage);
        fragment.getFlipTransitionViews().setCurrentViewIndex(0);
    }
}
