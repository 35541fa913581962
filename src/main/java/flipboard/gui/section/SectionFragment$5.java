package flipboard.gui.section;

class SectionFragment$5 implements Runnable {

    final SectionFragment fragment;

    SectionFragment$5(SectionFragment fragment) {
        super();
        this.fragment = fragment;
    }

    public void run() {
        // Passing null gives addProfilePage no first item, unlike the cached-load path.
        fragment.addProfilePage(null);
    }
}
