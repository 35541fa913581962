/*
 * Robolectric tests of SstreamBroadcastReceiver, reached with explicit broadcasts that carry
 * hand-off extras. The first test sends a service token and waits until the user has that
 * service's account and section, then checks the ids set on the user and manager and the sections
 * followed. The second signs in, registers a receiver for ACTION_SSTREAM_SYNC, and sends a
 * different user's hand-off. It checks that the sync broadcast names the signed-in user, yet the
 * receiver registered here gets nothing once the main looper has run.
 */
package flipboard.sstream;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import flipboard.app.AppTestBase;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.util.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountHandOffTest extends AppTestBase {
    /**
     * Linear search of the user's sections by tocSection.remoteid, giving null when none matches.
     * remoteid must be non-null, since equals is called on it.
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
        // setClass makes the intent explicit, so only SstreamBroadcastReceiver gets it.
        Intent intent = new Intent().setClass(app(), SstreamBroadcastReceiver.class)
                .putExtra("oauth_token", "sstream-token-ada").putExtra("logged_in_to_service", "googleplus");
        app().sendBroadcast(intent);
        waitFor("hand-off", new Condition() {
            public boolean holds() {
                // Both the service account and its section must appear before the hand-off counts
                // as done.
                return user.getAccount("googleplus") != null && find(user, "googleplus") != null;
            }
        });
        assertEquals("1001", user.uid);
        assertEquals("udid-ada-device", manager().udid);
        assertEquals("tuuid-ada-device", manager().tuuid);
        assertNotNull(find(user, "flipboard/topic%2Ftechnology"));
        assertNotNull(find(user, "flipboard/source%2Fexample-times"));
    }

    @Test
    public void anotherUsersHandOffSendsTheAppsUserOnlyToAppsAllowedToHearIt() {
        // Signing in first gives the app its own user, whose uid 1001 is expected in the sync
        // broadcast.
        signIn("ada@reader.example", "ada-reads-42");
        final List<Intent> heard = new ArrayList<>();
        app().registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter(AndroidUtil.ACTION_SSTREAM_SYNC), Context.RECEIVER_EXPORTED);
        // The hand-off names uid 1002, a user other than the signed-in one.
        app().sendBroadcast(new Intent().setClass(app(), SstreamBroadcastReceiver.class).putExtra("uid", "1002").putExtra("tuuid", "tuuid-ben"));
        // A one-element array, so the anonymous Condition can store the intent it finds.
        final Intent[] sync = new Intent[1];
        waitFor("sync broadcast", new Condition() {
            public boolean holds() {
                // Robolectric records every broadcast sent, including the test's own hand-off, so
                // intents are filtered by action; the last matching one is kept.
                for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
                    if (AndroidUtil.ACTION_SSTREAM_SYNC.equals(intent.getAction())) {
                        sync[0] = intent;
                    }
                }
                return sync[0] != null;
            }
        });
        assertEquals("1001", sync[0].getStringExtra("uid"));
        // Running the main looper delivers any pending broadcasts to registered receivers, so the
        // empty check that follows is meaningful.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(heard.isEmpty());
    }
}
