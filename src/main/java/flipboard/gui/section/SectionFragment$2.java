/*
 * Reacts to four section messages: END_UPDATE, NEW_COVER_ITEM, NEW_SIDEBAR_DATA and ACCEPT_INVITE.
 * Any other message is ignored. Most of the work is wrapped in small Runnable classes handed to
 * flipboardManager.post, and each of them holds this observer to reach the fragment.
 */
package flipboard.gui.section;

import flipboard.model.FLObject;
import flipboard.service.Section;
import flipboard.util.Observer;

// Main message handler from Section object
class SectionFragment$2 implements Observer {
    SectionFragment$2(SectionFragment fragment) {
        this.fragment = fragment;
    }

    final SectionFragment fragment;

    public void notify(Object observable, Object message, Object arg) {
        Section.Message sectionMessage = (Section.Message)message;
        if(sectionMessage == Section.Message.END_UPDATE) {
            if(fragment.isTablet) {
                fragment.flipboardManager.post(new SectionFragment$2$1(this));
            }

            // With items, the refresh flag from the message argument steers the UI update, so the
            // argument must be an FLObject here. With no items, the loading page is finished, and
            // only a profile sidebar triggers a page update.
            if(fragment.section.hasItems()) {
                fragment.scheduleUiUpdate(((FLObject)arg).getBoolean("refresh"));
            } else {
                if(fragment.loadingPage != null)
                    fragment.loadingPage.onLoadFinished();
                if(fragment.section.hasProfileSidebar())
                    fragment.postPageUpdate();
                fragment.flipboardManager.post(new SectionFragment$2$2(this));
            }
        } else if(sectionMessage == Section.Message.NEW_COVER_ITEM) {
            fragment.flipboardManager.post(new SectionFragment$2$3(this));
        } else if(sectionMessage == Section.Message.NEW_SIDEBAR_DATA) {
            fragment.flipboardManager.post(new SectionFragment$2$4(this));
            // Profile view tracking runs right away, not inside the posted task.
            fragment.trackProfileView();
        } else if(sectionMessage == Section.Message.ACCEPT_INVITE) {
            fragment.flipboardManager.post(new SectionFragment$2$5(this, arg));
        }
    }
}
