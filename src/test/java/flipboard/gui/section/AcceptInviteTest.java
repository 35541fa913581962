/*
 * Checks that a contributor invite to a magazine is accepted for a signed-in user, and sends a
 * user without an account to account creation first. invite signs up an owner, creates a magazine
 * and asks shortenSection for a link, taking the invite token from the result's meta map.
 * openInvite opens that magazine in SectionTabletActivity with the token in its source bundle. The
 * magazine field carries the magazine from invite to openInvite and the assertions, so each test
 * calls invite first.
 */
package flipboard.gui.section;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import flipboard.activities.CreateAccountActivity;
import flipboard.activities.SectionTabletActivity;
import flipboard.app.AppTestBase;
import flipboard.model.FLObject;
import flipboard.model.Magazine;
import flipboard.service.Flap$JSONResultObserver;
import flipboard.service.FlipboardManager$LoginMessage;
import flipboard.service.Section;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AcceptInviteTest extends AppTestBase {
    private Magazine magazine;

    /** A new owner's new magazine and the token of its invite to contribute, made as the owner's share screen does. */
    private String invite() {
        assertEquals(FlipboardManager$LoginMessage.SUCCEEDED, signUp("Invite Owner"));
        magazine = createMagazine("Shared Finds");
        // Holds the token from the callback. Null means no answer yet, and the wait below polls
        // for that to change.
        final String[] token = new String[1];
        manager().shortenSection(manager().user, new Section(magazine.remoteid, magazine.title, "flipboard", null, false), null, true, new Flap$JSONResultObserver() {
            public void notifySuccess(FLObject result) {
                // String.valueOf turns a missing inviteToken into the text "null", so the wait
                // still ends.
                token[0] = String.valueOf(((Map<?, ?>) result.get("meta")).get("inviteToken"));
            }

            public void notifyFailure(String message) {
                // A failure stores an empty string, so the wait ends instead of polling forever.
                token[0] = "";
            }
        });
        waitFor("invite", new Condition() {
            public boolean holds() {
                return token[0] != null;
            }
        });
        return token[0];
    }

    /** Opens the magazine as its invite link hands it on: the section with the token among its source data. */
    private void openInvite(String token) {
        Section section = new Section(magazine.remoteid, magazine.title, "flipboard", null, false);
        manager().user.addPendingSection(section);
        Bundle source = new Bundle();
        source.putString("inviteToken", token);
        // setup takes the activity through its creation; the activity itself is not kept, since
        // the tests look only at the server and the shown dialog.
        Robolectric.buildActivity(SectionTabletActivity.class, section.getIntent(app(), source)).setup();
    }

    private AlertDialog dialog() {
        waitFor("dialog", new Condition() {
            public boolean holds() {
                return shownAlert() != null;
            }
        });
        return shownAlert();
    }

    @Test
    public void invitedUserBecomesContributor() {
        String token = invite();
        // Signing up again makes the invitee the current user, and that user's uid is expected
        // among the contributors.
        assertEquals(FlipboardManager$LoginMessage.SUCCEEDED, signUp("Invitee"));
        final String invitee = manager().user.uid;
        openInvite(token);
        waitFor("acceptContributorInvite", new Condition() {
            public boolean holds() {
                return server().state().magazine(magazine.magazineTarget).contributors().contains(invitee);
            }
        });
        // The dialog shown after accepting names the magazine.
        assertTrue(shadowOf(dialog()).getMessage().toString().contains("Shared Finds"));
    }

    @Test
    public void withoutAccountCreateOneFirst() {
        String token = invite();
        manager().signOut(null, null, false);
        waitFor("sign out", new Condition() {
            public boolean holds() {
                return !manager().user.hasUid();
            }
        });
        openInvite(token);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the dialog button before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent create = shadowOf(app()).getNextStartedActivity();
        assertEquals(CreateAccountActivity.class.getName(), create.getComponent().getClassName());
        assertTrue(create.getStringExtra("extra_invite").contains(token));
        // Nobody has accepted yet, so the magazine still has no contributors.
        assertTrue(server().state().magazine(magazine.magazineTarget).contributors().isEmpty());
    }
}
