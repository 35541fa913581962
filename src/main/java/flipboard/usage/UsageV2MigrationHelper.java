/*
 * Static helpers with no state. The nav-from mapping tries the v2 enum names first and then a
 * fixed v1 table. Both getSocialActionEvent overloads build their event through newSocialEvent,
 * which makes a social-category event with section and target fields, and then add either item
 * fields or a url.
 */
package flipboard.usage;

import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * Bridges usage v1 names to v2 events: maps the v1 "source" strings of navigation bundles to a
 * SectionNavFrom, and builds the v2 events of social actions.
 */
public class UsageV2MigrationHelper {

    /**
     * A source that already names a SectionNavFrom maps to it; the v1 names "masthead",
     * "contentGuide" and "sectionItem" map to their v2 places; any other source gives null.
     */
    public static UsageEvent$SectionNavFrom mapV1FromToV2NavFrom(String source) {
        // The match on the constant name is exact and case-sensitive. "toc" maps to toc, while
        // "TOC" falls through the v1 table and returns null. A null source matches nothing and
        // also gives null.
        for (UsageEvent$SectionNavFrom navFrom : UsageEvent$SectionNavFrom.values()) {
            if (navFrom.name().equals(source)) {
                return navFrom;
            }
        }
        if ("masthead".equals(source)) {
            return UsageEvent$SectionNavFrom.fast_section_switcher;
        } else if ("contentGuide".equals(source)) {
            return UsageEvent$SectionNavFrom.content_guide;
        } else if ("sectionItem".equals(source)) {
            return UsageEvent$SectionNavFrom.content_guide_brick;
        }
        return null;
    }

    /**
     * Event of a social action on an item (like, reply, share, mute); service is where the action
     * went, null for Flipboard itself.
     */
    public static UsageEvent getSocialActionEvent(UsageEvent$EventAction action, Section section, FeedItem item, String service) {
        UsageEvent event = newSocialEvent(action, section, service);
        // A null item gives an event with only the section and target fields. Null item values are
        // left out, because set drops nulls.
        if (item != null) {
            event.set(UsageEvent$CommonEventData.item_id, item.id);
            event.set(UsageEvent$CommonEventData.item_type, item.type);
            event.set(UsageEvent$CommonEventData.item_partner_id, item.getPartnerID());
            event.set(UsageEvent$CommonEventData.item_sponsored_campaign, item.sponsoredCampaign);
            event.set(UsageEvent$CommonEventData.url, item.sourceURL);
        }
        return event;
    }

    /**
     * Event of a social action on a url (compose, share of a link).
     */
    public static UsageEvent getSocialActionEvent(UsageEvent$EventAction action, Section section, String url, String service) {
        UsageEvent event = newSocialEvent(action, section, service);
        // A null url is left out of the event, as set drops nulls.
        event.set(UsageEvent$CommonEventData.url, url);
        return event;
    }

    private static UsageEvent newSocialEvent(UsageEvent$EventAction action, Section section, String service) {
        UsageEvent event = new UsageEvent(action, UsageEvent$EventCategory.social);
        if (section != null) {
            event.set(UsageEvent$CommonEventData.section_id, section.tocSection.remoteid);
            event.set(UsageEvent$CommonEventData.partner_id, section.meta.partnerId);
        }
        // Always called, but a null service leaves target_id out.
        event.set(UsageEvent$CommonEventData.target_id, service);
        return event;
    }
}
