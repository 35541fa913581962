/*
 * Receives the share-link response and hands each outcome to a posted task, where the dialogs and
 * sharing happen. Success passes on the URL resolved from the result field and the meta object;
 * failure ignores its message and only reports the error.
 */
package flipboard.gui.section;

import flipboard.gui.dialog.FLProgressDialogFragment;
import flipboard.model.FLObject;
import flipboard.service.Flap$JSONResultObserver;
import flipboard.service.FlipboardManager;

class SectionFragment$28 implements Flap$JSONResultObserver {
    SectionFragment$28(SectionFragment fragment, FLProgressDialogFragment dialog, boolean isContributor) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.isContributor = isContributor;
    }

    final SectionFragment fragment;
    final FLProgressDialogFragment dialog;
    final boolean isContributor;

    public void notifySuccess(FLObject result) {
        String url = FlipboardManager.resolveUrl(result.getString("result"));
        FLObject meta = result.getObject("meta");
        fragment.flipboardManager.post(new SectionFragment$28$1(this, meta, url));
    }

    public void notifyFailure(String message) {
        fragment.flipboardManager.post(new SectionFragment$28$2(this));
    }
}
