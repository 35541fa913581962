/*
 * Runnable that reaches the loading indicator through the enclosing task's view field.
 */
package flipboard.gui.item;

import android.view.View;

/**
 * Hides the loading indicator once its fade-out has run.
 */
class FlipmagDetailViewTablet$7$1 implements Runnable {
    final FlipmagDetailViewTablet$7 task;

    FlipmagDetailViewTablet$7$1(FlipmagDetailViewTablet$7 task) {
        this.task = task;
    }

    @Override
    public void run() {
        // GONE rather than INVISIBLE, so the indicator stops taking layout space.
        this.task.view.setVisibility(View.GONE);
    }
}
