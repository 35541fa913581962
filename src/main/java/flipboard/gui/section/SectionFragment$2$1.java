/*
 * UI-thread step that ends the scrubber's loading state and shows service branding on the scrubber
 * for one named service only.
 */
package flipboard.gui.section;

class SectionFragment$2$1 implements Runnable {
    final SectionFragment$2 parent;

    SectionFragment$2$1(SectionFragment$2 parent) {
        this.parent = parent;
    }

    public void run() {
        this.parent.fragment.scrubber.setLoading(false);
        String service = this.parent.fragment.section.tocSection.service;
        // A null service skips the branding check.
        if (service != null && service.equals("nytimes")) {
            this.parent.fragment.scrubber.showServiceBranding();
        }
    }
}
