/*
 * Bridges a Choreographer frame callback to the flipper's message queue: when the callback fires
 * the task is posted rather than run, so it runs after that frame is drawn.
 */
package flipboard.gui.flipping;

import android.view.Choreographer;

/**
 * Posts a task to run once the frame being drawn is done.
 */
class FlipTransitionBase$Renderer$1 implements Choreographer.FrameCallback {
    final FlipTransitionBase$Renderer renderer;
    final Runnable task;

    FlipTransitionBase$Renderer$1(FlipTransitionBase$Renderer renderer, Runnable task) {
        this.renderer = renderer;
        this.task = task;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        renderer.flipper.post(task);
    }
}
