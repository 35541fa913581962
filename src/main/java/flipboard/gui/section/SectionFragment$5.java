package flipboard.gui.section;

class SectionFragment$5 implements Runnable {

    final SectionFragment this$0;

    SectionFragment$5(SectionFragment sectionfragment) {
        super();
        this$0 = sectionfragment;
    }

    public void run() {
        // Passing null gives access$3500 no first item, unlike the cached-load path.
        this$0.addProfilePage(null);
    }
}
