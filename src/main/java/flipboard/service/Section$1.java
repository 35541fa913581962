/*
 * Posted by pickTocItem when the section's items are not loaded: loads them with getItems, then
 * tries picking the TOC item again with the same runnable.
 */
package flipboard.service;

class Section$1 implements Runnable {

    final Section section;

    final Runnable runnable;

    Section$1(Section section, Runnable runnable) {
        this.section = section;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        section.getItems();
        section.pickTocItem(runnable);
    }
}
