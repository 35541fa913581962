package flipboard.gui.section;

import android.os.Bundle;

import flipboard.activities.SectionTabletActivity;
import flipboard.app.AppTestBase;
import flipboard.model.FLObject;
import flipboard.model.Magazine;
import flipboard.service.Flap$JSONResultObserver;
import flipboard.service.FlipboardManager$LoginMessage;
import flipboard.service.Section;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class AcceptInviteTest extends AppTestBase {
    @Test
    public void invite() {
        assertEquals(FlipboardManager$LoginMessage.SUCCEEDED, signUp("Invite Owner"));
        final Magazine magazine = createMagazine("Shared Finds");
        final Section section = new Section(magazine.remoteid, magazine.title, "flipboard", null, false);
        final String[] token = new String[1];
        manager().shortenSection(manager().user, section, "join", true, new Flap$JSONResultObserver() {
            public void notifySuccess(FLObject result) {
                token[0] = ((java.util.Map<String, Object>) result.get("meta")).get("inviteToken").toString();
            }
            public void notifyFailure(String message) {
                token[0] = "failed " + message;
            }
        });
        waitFor("invite", new Condition() { public boolean holds() { return token[0] != null; } });
        System.out.println("TOKEN " + token[0]);
        assertEquals(FlipboardManager$LoginMessage.SUCCEEDED, signUp("Invitee"));
        final String invitee = manager().user.uid;
        Section pending = new Section(magazine.remoteid, magazine.title, "flipboard", null, false);
        manager().user.addPendingSection(pending);
        Bundle discovery = new Bundle();
        discovery.putString("inviteToken", token[0]);
        SectionTabletActivity activity = Robolectric.buildActivity(SectionTabletActivity.class, pending.getIntent(app(), discovery)).setup().get();
        waitFor("contributor", new Condition() { public boolean holds() { return server().state().magazine(magazine.magazineTarget).contributors().contains(invitee); } });
    }
}
