/*
 * Sends the account hand-off broadcast to SstreamBroadcastReceiver and checks the result on the
 * manager's user. The token and service extras are handed in, the test waits until the user has an
 * account and a section for that service, and then checks the uid, udid, tuuid and the sections
 * that were followed.
 */
package flipboard.sstream;

import android.content.Intent;

import flipboard.app.AppTestBase;
import flipboard.service.Section;
import flipboard.service.User;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class AccountHandOffTest extends AppTestBase {
    /**
     * Linear search of the user's sections by tocSection remoteid; null when none matches.
     */
    private static Section find(User user, String remoteid) {
        for (Section section : user.sections) {
            if (remoteid.equals(section.tocSection.remoteid)) {
                return section;
            }
        }
        return null;
    }

    @Test
    public void handedOffTokenSetsTheUserAndFollowsItsSections() {
        final User user = manager().user;
        // An explicit intent addressed to SstreamBroadcastReceiver, carrying the hand-off token
        // and the service it belongs to.
        Intent intent = new Intent().setClass(app(), SstreamBroadcastReceiver.class)
                .putExtra("oauth_token", "sstream-token-ada").putExtra("logged_in_to_service", "googleplus");
        app().sendBroadcast(intent);
        waitFor("hand-off", new Condition() {
            public boolean holds() {
                // The service's account and a section whose remoteid is the service name must both
                // exist before the checks below run.
                return user.getAccount("googleplus") != null && find(user, "googleplus") != null;
            }
        });
        assertEquals("1001", user.uid);
        assertEquals("udid-ada-device", manager().udid);
        assertEquals("tuuid-ada-device", manager().tuuid);
        assertNotNull(find(user, "flipboard/topic%2Ftechnology"));
        assertNotNull(find(user, "flipboard/source%2Fexample-times"));
    }
}
