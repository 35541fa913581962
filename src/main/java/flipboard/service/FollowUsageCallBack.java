/*
 * Subclasses supply only getFollowFrom; onSuccess turns a completed follow into a follow/social
 * usage event whose target is every followed id, adds the section's remote id when a section was
 * given, records the subclass's origin as nav_from, and submits it.
 */
package flipboard.service;

import android.text.TextUtils;

import flipboard.usage.UsageEvent;
import flipboard.usage.UsageEvent$CommonEventData;
import flipboard.usage.UsageEvent$EventAction;
import flipboard.usage.UsageEvent$EventCategory;
import flipboard.usage.UsageEvent$FollowFrom;

import java.util.List;

/**
 * Callback of a follow request: a successful follow is reported as a usage event, with where the
 * follow came from.
 */
public abstract class FollowUsageCallBack extends FlapCallback<Object> {
    final List<String> ids;
    final Section section;

    public FollowUsageCallBack(List<String> ids, Section section) {
        this.ids = ids;
        this.section = section;
    }

    public abstract UsageEvent$FollowFrom getFollowFrom();

    @Override
    public void onSuccess(Object result) {
        UsageEvent event = new UsageEvent(UsageEvent$EventAction.follow, UsageEvent$EventCategory.social);
        // All ids go into one field, so ["a", "b"] becomes "a,b".
        event.set(UsageEvent$CommonEventData.target_id, TextUtils.join(",", ids));
        // The section is optional; when it is null the event is sent without section_id.
        if (section != null) {
            event.set(UsageEvent$CommonEventData.section_id, section.tocSection.remoteid);
        }
        event.set(UsageEvent$CommonEventData.nav_from, getFollowFrom());
        event.submit();
    }
}
