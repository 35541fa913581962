/*
 * Finishes a successful share request in a posted task. It always closes the progress dialog
 * first. It then either shares a contributor invite or shares the section as an item.
 */
package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.usage.UsageEvent;
import flipboard.usage.UsageEvent$CommonEventData;
import flipboard.usage.UsageEvent$EventAction;
import flipboard.usage.UsageEvent$EventCategory;
import flipboard.util.SocialHelper;

class SectionFragment$28$1 implements Runnable {
    SectionFragment$28$1(SectionFragment$28 parent, FLObject meta, String url) {
        parentObserver = parent;
        this.meta = meta;
        this.url = url;
    }

    final SectionFragment$28 parentObserver;
    final FLObject meta;
    final String url;

    public void run() {
        parentObserver.dialog.dismiss();
        // A contributor invite uses the permalink from the response metadata, or null when the
        // response had none; a usage event then records the section id, the URL and the partner
        // id.
        if(parentObserver.isContributor) {
            String permalink;
            if(meta != null) {
                permalink = meta.getString("permalink");
            } else {
                permalink = null;
            }
            SocialHelper.shareInvite((FlipboardActivity)parentObserver.fragment.getActivity(), parentObserver.fragment.sectionCoverItem, url, permalink);
            (new UsageEvent(UsageEvent$EventAction.invite_contributor, UsageEvent$EventCategory.general)).set(UsageEvent$CommonEventData.section_id, parentObserver.fragment.section.tocSection.remoteid).set(UsageEvent$CommonEventData.url, url).set(UsageEvent$CommonEventData.partner_id, parentObserver.fragment.section.meta.partnerId).submit();
        } else {
            // Other sharing wraps the URL in a new FeedItem of type section, and it is skipped if
            // the fragment has lost its activity.
            FeedItem sectionItem = new FeedItem();
            sectionItem.sourceURL = url;
            sectionItem.type = "section";
            FlipboardActivity activity = (FlipboardActivity)parentObserver.fragment.getActivity();
            if(activity != null) {
                SocialHelper.shareItem(sectionItem, parentObserver.fragment.section, activity);
            }
        }
    }
}
