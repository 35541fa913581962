/*
 * Timer task that metaChanged creates once per section and schedules; when it performs, it queues
 * saveChanges on the manager's task queue under "Section:metaChanged".
 */
package flipboard.service;

import flipboard.util.ProcrastinatingTimerTask;

class Section$3 extends ProcrastinatingTimerTask {

    final Section section;

    Section$3(Section section) {
        this.section = section;
    }

    @Override
    public final void perform() {
        FlipboardManager.instance.taskQueue.post("Section:metaChanged", new Section$3$1(this));
    }
}
