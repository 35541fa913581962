/*
 * Puts the profile group at position 0 of the fragment's groups and adds its built page as the
 * first flip page, then shows that page.
 */
package flipboard.gui.section;

class SectionFragment$6 implements Runnable {

    final SectionFragment fragment;

    SectionFragment$6(SectionFragment fragment) {
        super();
        this.fragment = fragment;
    }

    public void run() {
        // The group is inserted before its page is added, so group index 0 and page index 0 stay
        // matched.
        fragment.insertGroup(0, fragment.profileGroup);
        SectionPage profilePage = fragment.buildPage(fragment.profileGroup);
        fragment.getFlipTransitionViews().addPage(0, profilePage);
        fragment.getFlipTransitionViews().setCurrentViewIndex(0);
    }
}
