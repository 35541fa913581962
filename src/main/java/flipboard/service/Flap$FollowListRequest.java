/*
 * Fetches a follow-related list as JSON, with the endpoint taken from the list type. The two
 * static helpers fill a request's public fields and enqueue it. performRequest hashes any email
 * addresses, builds the URL from all the fields and hands it to Flap.fetchJson, which delivers the
 * result to the observer.
 */
package flipboard.service;

import flipboard.util.JavaUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Flap$FollowListRequest extends Flap$FlapRequest
{
    public List<String> emailAddresses;
    public Flap$FollowListType listType;
    Flap$JSONResultObserver observer;
    public String pageKey;
    /**
     * Default service, kept whenever a helper receives a service that JavaUtil.isEmpty treats as
     * empty.
     */
    public String service = "flipboard";
    public String serviceUserId;
    public boolean showStaffPicks;

    public Flap$FollowListRequest(Flap flap, User user)
    {
        super(flap, user);
    }

    public static void follow(Flap$FollowListRequest request, String serviceUserId, String pageKey, Flap$FollowListType listType, boolean showStaffPicks, String service, Flap$JSONResultObserver observer)
    {
        request.serviceUserId = serviceUserId;
        request.pageKey = pageKey;
        request.listType = listType;
        request.showStaffPicks = showStaffPicks;
        if (!JavaUtil.isEmpty(service))
            request.service = service;
        request.observer = observer;
        request.enqueue();
    }

    public static void followSuggestedFromEmail(Flap$FollowListRequest request, String serviceUserId, List emailAddresses, String service, Flap$JSONResultObserver observer)
    {
        request.serviceUserId = serviceUserId;
        request.emailAddresses = emailAddresses;
        // This helper fixes the list type. It leaves pageKey and showStaffPicks at whatever the
        // request already holds.
        request.listType = Flap$FollowListType.SUGGESTED_FOLLOWERS_FROM_EMAIL;
        if (!JavaUtil.isEmpty(service))
            request.service = service;
        request.observer = observer;
        request.enqueue();
    }

    @Override
    protected final void performRequest()
    {
        ArrayList hashedEmails = null;
        // When no addresses were set, hashedEmails stays null and is passed as the email value.
        if (this.emailAddresses != null)
        {
            hashedEmails = new ArrayList();
            Iterator iterator = this.emailAddresses.iterator();
            while (iterator.hasNext())
            {
                String email = ((String)iterator.next()).toLowerCase(java.util.Locale.ROOT);
                hashedEmails.add(JavaUtil.hash(email + "friend"));
            }
        }
        String url = flap.buildUrl(this.listType.endpoint, this.user, new Object[] { "pageKey", this.pageKey, "service", this.service, "serviceUserid", this.serviceUserId, "email", hashedEmails, "showStaffPicks", Boolean.valueOf(this.showStaffPicks) });
        Flap.fetchJson(this.observer, url);
    }
}
