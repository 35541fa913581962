package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.usage.UsageEvent;
import flipboard.usage.UsageEvent$CommonEventData;
import flipboard.usage.UsageEvent$EventAction;
import flipboard.usage.UsageEvent$EventCategory;
import flipboard.util.SocialHelper;

/**
 * Finishes a share request on the UI thread: contributors share an invite, everyone else shares
 * the section link.
 */
class SectionFragment$28$1 implements Runnable {
    SectionFragment$28$1(SectionFragment$28 parent, FLObject flObj, String s) {
        parentObserver = parent;
        meta = flObj;
        url = s;
    }

    final SectionFragment$28 parentObserver;
    final FLObject meta;
    final String url;

    public void run() {
        // The progress dialog is closed first on both paths.
        parentObserver.dialog.dismiss();
        if(parentObserver.isContributor) {
            String s;
            // The response can lack "meta", so the permalink is then passed as null.
            if(meta != null) {
                s = meta.getString("permalink");
            } else {
                s = null;
            }
            // After sharing, a contributor-invite usage event is sent with the section id, url and
            // partner id.
            SocialHelper.shareInvite((FlipboardActivity)parentObserver.fragment.getActivity(), parentObserver.fragment.sectionCoverItem, url, s);
            (new UsageEvent(UsageEvent$EventAction.invite_contributor, UsageEvent$EventCategory.general)).set(UsageEvent$CommonEventData.section_id, parentObserver.fragment.section.tocSection.remoteid).set(UsageEvent$CommonEventData.url, url).set(UsageEvent$CommonEventData.partner_id, parentObserver.fragment.section.meta.partnerId).submit();
        } else {
            // This wraps the resolved url as a section item so the generic item share can handle
            // it.
            FeedItem feeditem = new FeedItem();
            feeditem.sourceURL = url;
            feeditem.type = "section";
            FlipboardActivity flipboardactivity = (FlipboardActivity)parentObserver.fragment.getActivity();
            // The activity may be gone by the time this runs, and the share is skipped then.
            if(flipboardactivity != null) {
                flipboardactivity.getString(R.string.share_section);
                SocialHelper.shareItem(feeditem, parentObserver.fragment.section, flipboardactivity);
            }
        }
    }
}
