package flipboard.gui.section;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;

/**
 * On cancelling the refresh dialog, marks and logs the cancel in the section's debug log and
 * cancels the manager's pending task. It then clears both refresh flags, so the refresh counts as
 * neither pending nor done.
 */
class SectionFragment$37 extends FLDialogAdapter {
  final SectionFragment fragment;

  SectionFragment$37(SectionFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onDialogCancelled(@SuppressWarnings("unused") DialogFragment dialog) {
    fragment.section.debugLog.mark();
    fragment.section.debugLog.append("Cancel refresh dialog\n");
    fragment.flipboardManager.cancel(fragment.flipboardManager.pendingTask);
    fragment.pendingRefresh = false;
    fragment.refreshedSinceLoad = false;
  }
}
