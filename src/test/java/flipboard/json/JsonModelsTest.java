/*
 * Edits a user's stored state on the test server directly, signs in through the app, triggers a
 * state upload with a follow, and reads the server's copy back. The user's original state node is
 * put back afterwards.
 */
package flipboard.json;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import flap.server.FlapState;
import flipboard.app.AppTestBase;
import flipboard.service.FlipboardManager$LoginMessage;
import flipboard.service.Section;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class JsonModelsTest extends AppTestBase {
    /**
     * Elements of the synced state this app does not know (written by a newer app) come back to the
     * server unchanged when the app sends the state after a follow.
     */
    @Test
    public void unknownStateElementsAreSentBackUnchanged() {
        final FlapState.User ben = server().state().user("1002");
        JsonNode before = ben.stateData;
        // A deep copy, so the edits leave the node held in before untouched for the restore at the
        // end.
        ObjectNode data = before.deepCopy();
        // Adds a top-level object and a field on the first tocSections entry, neither of which the
        // app's model has.
        data.putObject("readingPrefs").putArray("hidden").add("sports");
        ((ObjectNode) data.path("tocSections").get(0)).put("pinned", true);
        ben.stateData = data;
        try {
            assertEquals(FlipboardManager$LoginMessage.SUCCEEDED, signIn("ben@reader.example", "ben-flips-7"));
            manager().user.addSection(new Section("flipboard/topic%2Fscience", "Science", "flipboard", null, false), null);
            // The new section's remoteid appearing in the server's state shows that the upload
            // after the follow has arrived.
            waitFor("state sent", () -> ben.stateData.toString().contains("topic%2Fscience"));
            assertEquals("sports", ben.stateData.path("readingPrefs").path("hidden").get(0).asText());
            assertTrue(ben.stateData.path("tocSections").get(0).path("pinned").asBoolean());
            // Compared with the edited copy, so the section carrying the extra field is still the
            // same section.
            assertEquals(data.path("tocSections").get(0).path("remoteid"), ben.stateData.path("tocSections").get(0).path("remoteid"));
        } finally {
            // Puts the original node back even when an assertion fails, so the extra elements do
            // not stay on the server's user.
            ben.stateData = before;
        }
    }
}
