package flipboard.gui.section;

class SectionFragment$6 implements Runnable {

    final SectionFragment this$0;

    SectionFragment$6(SectionFragment sectionfragment) {
        super();
        this$0 = sectionfragment;
    }

    public void run() {
        // The profile group is placed at index 0 in both the groups and the flip views, so the two
        // lists stay in step.
        this$0.insertGroup(0, this$0.profileGroup);
        SectionPage sectionpage = this$0.buildPage(this$0.profileGroup);
        this$0.getFlipTransitionViews().addPage(0, sectionpage);
        this$0.getFlipTransitionViews().setCurrentViewIndex(0);
    }
}
