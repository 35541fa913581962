/*
 * Posted 100 ms after a fresh cover stories update that has items, to fetch the next page
 * non-interactively.
 */
package flipboard.service;

class Section$UpdateObserver$3 implements Runnable {

    final Section$UpdateObserver observer;

    Section$UpdateObserver$3(Section$UpdateObserver observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        observer.section.fetchMore(false, null, null);
    }
}
