/*
 * Queued by the meta save timer task, and runs saveChanges on its section.
 */
package flipboard.service;

class Section$3$1 implements Runnable {

    final Section$3 task;

    Section$3$1(Section$3 task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.section.saveChanges();
    }
}
