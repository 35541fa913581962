package flipboard.gui.section;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;

class SectionFragment$37 extends FLDialogAdapter {
  final SectionFragment this$0;

  SectionFragment$37(SectionFragment this$0) {
    this.this$0 = this$0;
  }

  @Override
  public final void onDialogCancelled(@SuppressWarnings("unused") DialogFragment dialog) {
    // The debug log is marked before the note is added, so the cancel can be found in the section
    // log.
    this$0.section.debugLog.mark();
    this$0.section.debugLog.append("Cancel refresh dialog\n");
    // Cancelling the pending task stops the refresh that the dialog was waiting on.
    this$0.flipboardManager.cancel(this$0.flipboardManager.pendingTask);
    this$0.pendingRefresh = false;
    this$0.refreshedSinceLoad = false;
  }
}
