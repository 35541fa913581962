/*
 * TimerTask holding an EditableListView; each tick posts a new ScrollUpRunnable built around this
 * task to the main thread.
 */
package flipboard.gui;

import flipboard.service.FlipboardManager;

import java.util.TimerTask;

class ScrollUpTask extends TimerTask {
    final EditableListView view;

    ScrollUpTask(EditableListView editableListView) {
        view = editableListView;
    }

    /**
     * Timer threads may not touch views, so each tick is handed to the main thread.
     */
    @Override
    public void run() {
        FlipboardManager.instance.postOnMainThread(new ScrollUpRunnable(this));
    }
}
