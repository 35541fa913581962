/*
 * Callback that ignores its result: each onResult call only posts the dialog runnable to the UI
 * thread.
 */
package flipboard.gui.section;

import flipboard.util.Callback;

class SectionFragment$1 implements Callback<Object> {
    final SectionFragment fragment;

    SectionFragment$1(SectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResult(Object result) {
        this.fragment.flipboardManager.runOnUiThread(new SectionFragment$1$1(this));
    }
}
