/*
 * Talks to MessengerService the way a client library would. The binder from onBind is wrapped in a
 * Messenger, requests go in as Messages whose what selects the request and whose data Bundle
 * carries the arguments, and answers come back to the replyTo Messenger, whose handler stores each
 * reply Bundle. Two clients register with what 1; one of them then sends what 3 fetches for a
 * known category, the same one again, an unknown category and an unknown content type. The
 * replies' order, keys and errors are checked, then the clock is moved past the timeout to show
 * that no extra replies arrive.
 */
package flipboard.remoteservice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import flipboard.app.AppTestBase;
import flipboard.service.Section;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessengerServiceTest extends AppTestBase {
    /**
     * Filled by the first client's handler, one data Bundle per reply in arrival order; the
     * assertions index into it.
     */
    private final List<Bundle> replies = new ArrayList<>();
    /**
     * Replies to the second client, which only registers; the test expects this list to stay
     * empty.
     */
    private final List<Bundle> otherReplies = new ArrayList<>();

    @Test
    public void fetchAnswersWithTheCategorysItemsOrAnError() throws RemoteException {
        // Called for its side effects only.
        manager();
        // what binding hands the client: the binder from onBind, once the service is created
        IBinder binder = Robolectric.buildService(MessengerService.class).create().get()
                .onBind(new Intent(app(), MessengerService.class));
        Messenger service = new Messenger(binder);
        // Replies are handled on the main looper, so they land in replies only when that looper
        // runs.
        Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                replies.add(message.getData());
            }
        });
        // The what 1 message carries the calling app's package name and library version; both
        // clients send the same Bundle.
        Bundle app = new Bundle();
        app.putString("AppPackageName", "com.example.reader");
        app.putString("LibraryVersion", "1.0");
        send(service, client, 1, app);
        // a second client, which asks for nothing
        Messenger other = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                otherReplies.add(message.getData());
            }
        });
        send(service, other, 1, app);

        send(service, client, 3, fetch("technology"));
        awaitReplies(1);
        // the reply comes at the update's end, before the request lets go of the section
        waitFor("first fetch ended", new Condition() {
            public boolean holds() {
                return !RemoteServiceUtil.findSectionByRemoteId("flipboard/topic%2Ftechnology").inProgress.get();
            }
        });
        // The same category again; the count below of library sections with this remoteid,
        // expected to be one, shows that the repeat fetch reuses the section.
        send(service, client, 3, fetch("technology"));
        awaitReplies(2);
        send(service, client, 3, fetch("gardening"));
        awaitReplies(3);

        for (int i = 0; i < 2; i++) {
            // The key joins categoryId, country and contentType with underscores: technology, us
            // and TEXT give technology_us_TEXT.
            assertEquals("technology_us_TEXT", replies.get(i).getString("responseKey"));
            assertTrue(replies.get(i).getBoolean("result"));
        }
        int found = 0;
        for (Section section : manager().user.librarySections) {
            if (section.tocSection.remoteid.equals("flipboard/topic%2Ftechnology")) {
                found++;
                assertTrue(section.hasItems());
            }
        }
        assertEquals(1, found);

        // An unknown category still gets a reply keyed like the others, with result false and an
        // error message.
        Bundle error = replies.get(2);
        assertEquals("gardening_us_TEXT", error.getString("responseKey"));
        assertFalse(error.getBoolean("result"));
        assertEquals("INVALID_ARGUMENTS", error.getString("errorMessage"));

        // a content type the service does not know is refused, not a crash
        Bundle video = fetch("technology");
        // Only the content type differs from a valid request, so the refusal comes from VIDEO.
        video.putString("contentType", "VIDEO");
        send(service, client, 3, video);
        awaitReplies(4);
        assertEquals("technology_us_VIDEO", replies.get(3).getString("responseKey"));
        assertFalse(replies.get(3).getBoolean("result"));
        assertEquals("INVALID_ARGUMENTS", replies.get(3).getString("errorMessage"));

        // answered requests get no timeout reply once the timeout has passed; the other client got nothing
        shadowOf(Looper.getMainLooper()).idleFor(101, TimeUnit.SECONDS);
        // Still one reply per fetch after idling, so no timeout reply was added for a request that
        // was already answered.
        assertEquals("replies once the timeout has passed", 4, replies.size());
        assertEquals("replies to the client that asked nothing", 0, otherReplies.size());
    }

    /**
     * Waits for at least count replies; the >= keeps the wait from hanging if an extra reply
     * arrives.
     */
    private void awaitReplies(final int count) {
        waitFor(count + " replies", new Condition() {
            public boolean holds() {
                return replies.size() >= count;
            }
        });
    }

    /**
     * Builds a fetch request's arguments; only the category varies, and a caller changes
     * contentType afterwards when needed.
     */
    private static Bundle fetch(String categoryId) {
        Bundle args = new Bundle();
        args.putString("contentType", "TEXT");
        args.putString("language", "en");
        args.putString("country", "us");
        args.putString("categoryId", categoryId);
        args.putString("token", "library-token");
        return args;
    }

    private static void send(Messenger service, Messenger client, int what, Bundle data) throws RemoteException {
        Message message = Message.obtain(null, what);
        // replyTo is where the service sends its answer; the two clients' messages differ only in
        // it.
        message.replyTo = client;
        message.setData(data);
        service.send(message);
    }
}
