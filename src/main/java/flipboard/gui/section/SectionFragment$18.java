/*
 * Ad-manager observer tied to one franchise's meta. When an ad is received, it posts ad-page
 * insertion for that franchise to the UI thread.
 */
package flipboard.gui.section;

import flipboard.service.FLAdManager$Message;
import flipboard.util.Observer;

class SectionFragment$18 implements Observer {
    final SectionFragment fragment;
    final GroupFranchiseMeta franchiseMeta;

    SectionFragment$18(SectionFragment fragment, GroupFranchiseMeta franchiseMeta) {
        this.fragment = fragment;
        this.franchiseMeta = franchiseMeta;
    }

    public void notify(Object observed, Object message, Object arg) {
        // Only AD_RECEIVED leads to any action, and every other message is ignored.
        FLAdManager$Message msg = (FLAdManager$Message) message;
        switch (msg) {
            case AD_RECEIVED:
                this.fragment.flipboardManager.runOnUiThread(new SectionFragment$18$1(this));
                return;
            default:
                return;
        }
    }
}
