package flipboard.gui.section;

class SectionFragment$7 implements Runnable {

    final SectionFragment this$0;

    SectionFragment$7(SectionFragment sectionfragment) {
        super();
        this$0 = sectionfragment;
    }

    public void run() {
        // The old first group is removed before inserting the profile group, and replaceView swaps
        // the shown page to match.
        this$0.groups.remove(0);
        this$0.insertGroup(0, this$0.profileGroup);
        SectionPage sectionpage = this$0.buildPage(this$0.profileGroup);
        this$0.getFlipTransitionViews().replaceFirstPage(sectionpage);
        this$0.getFlipTransitionViews().setCurrentViewIndex(0);
    }
}
