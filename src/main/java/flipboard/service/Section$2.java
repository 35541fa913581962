/*
 * Saves this section through its user; saveChanges posts it as a task when the meta data is
 * modified.
 */
package flipboard.service;

class Section$2 implements Runnable {

    final Section section;

    Section$2(Section section) {
        this.section = section;
    }

    @Override
    public void run() {
        section.getUser().saveSection(section);
    }
}
